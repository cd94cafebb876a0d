/*
 * Turns each macOS configuration in a collection into a .mobileconfig profile file and records the
 * result in the MobileConfigInfo table. The public createPayload walks the config list and uses
 * getOperation to pick a branch. For operation 1, the private createPayload runs the per-setting
 * builder classes, createConfigurationPayload wraps their payload dictionaries into one
 * configuration payload, and its text is written under the collection path. Every branch ends in
 * addorUpdateMobileConfigInfoTable, which keeps one row per CONFIG_DATA_ID. GetConfigTableName
 * maps a config ID to the settings table that the identifier and operation lookups read.
 */
package com.adventnet.sym.server.osx.payload.transform;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.osx.payload.OSXConfigurationPayload;
import com.adventnet.sym.server.osx.payload.OSXPayload;
import com.adventnet.sym.server.util.SyMUtil;
import com.dd.plist.NSArray;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.sym.server.config.ConfigConstants;

public class OSXDO2PayloadHandler {

	private Logger logger = Logger.getLogger("OSXConfigLogger");

	public OSXDO2PayloadHandler() {

	}

	/**
	 * Each element of configDOList is used as a DataObject holding ConfigData,
	 * OSXConfigurationDetails and settings rows, and dataObject must hold the Collection and
	 * CollnToCustomerRel rows. The try wraps the whole loop, so an exception in one config ends
	 * processing of the configs after it. This includes an exception thrown while saving that
	 * config's row, and nothing is rethrown to the caller.
	 */
	public void createPayload(DataObject dataObject, List configDOList, String collnPath) {
		List payloadList = null;

		try {
			int configSize = configDOList.size();
			logger.log(Level.INFO, " createPayload:There are " + configSize
					+ " Config data ID(s) in this collection");

			for (int k = 0; k < configSize; k++) {
				DataObject configDO = (DataObject) configDOList.get(k);
				Integer configId = (Integer) configDO.getFirstValue("ConfigData", "CONFIG_ID");

				// The applicable IDs are read again on every pass and compared by the string form
				// of the config ID.
				List configIDList = DBUtil.getDistinctColumnValue("OSXConfigurationDetails", "CONFIG_ID", null);
				// A non-applicable config is skipped, and later configs in the list are still
				// processed.
				if (!configIDList.contains(configId.toString())) {
					logger.log(Level.INFO, "MobileConfigInfo not generated since CONFIG_ID:{0} is not applicable"
							, configId);
					continue;
				}
				Integer conf_type = (Integer) configDO.getFirstValue("ConfigData", "CONFIG_TYPE");
				String configType = Integer.toString(conf_type.intValue());
				String ProfileIdentifier = null;
				String mobileConfigRelativePath = null;
				// Operation 1 writes a new profile file. Operation 2 records the full profile
				// identifier and operation 3 only its prefix, both with "--" as the path. Any
				// other value leaves identifier and path null yet still reaches the table update,
				// while a null operation throws at intValue and ends the loop.
				Integer operation = getOperation(configDO);

				Long configdataid = (Long) configDO.getFirstValue("ConfigData", "CONFIG_DATA_ID");

				logger.log(Level.INFO, " createPayload:ConfigDO for " + (k + 1) + " th configdataID" + configDO);

				if (operation.intValue() == 1) {
					payloadList = createPayload(configId, configDO);
					ProfileIdentifier = getProfileIdentifier(configDO);
					OSXConfigurationPayload obj = createConfigurationPayload(dataObject, payloadList, ProfileIdentifier, configType);
					String mobileconfigData = obj.toString();
					String mobileconfigName = getMobileconfigName(configDO);

					// For example a name of Gatekeeper and CONFIG_DATA_ID 42 give
					// Gatekeeper_42.mobileconfig, so config data with different IDs get different
					// file names in the same collection folder.
					String modifiedmobileconfigName = mobileconfigName + "_" + configdataid + ".mobileconfig";
					String Path = collnPath + File.separator + modifiedmobileconfigName;

					logger.log(Level.INFO, "createPayload: MobileconfigPath " + Path);
					// getBytes encodes the text with the platform default charset.
					ApiFactory.getFileAccessAPI().writeFile(Path, mobileconfigData.getBytes());
					// Only the relative path is stored, built from the collection and customer IDs
					// in dataObject.
					mobileConfigRelativePath = getmobileconfigRelativePath(dataObject, modifiedmobileconfigName);
				} else if (operation.intValue() == 2) {
					ProfileIdentifier = getProfileIdentifier(configDO);
					mobileConfigRelativePath = "--";
				} else if (operation.intValue() == 3) {
					ProfileIdentifier = getProfileIdentifierMainstring(configDO);
					mobileConfigRelativePath = "--";
				}
				addorUpdateMobileConfigInfoTable(configdataid, ProfileIdentifier, mobileConfigRelativePath, operation);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, " Exception occured on createPayload method :" + ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * Any exception is printed and the method returns null, so a null path is what gets stored for
	 * the config.
	 */
	private String getmobileconfigRelativePath(DataObject collnDO, String fileName) {
		Long collectionID = null;
		Long customerID = null;
		String relativePath = null;
		try {
			collectionID = (Long) collnDO.getFirstValue("Collection", "COLLECTION_ID");
			customerID = (Long) collnDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
			relativePath = DCMetaDataUtil.getInstance().getmobileconfigRelativeFilePath(customerID, collectionID, fileName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return relativePath;
	}

	/**
	 * Inserts a new MobileConfigInfo row when none matches configDataID, otherwise overwrites the
	 * matching row with all four values. A DataAccessException is logged and not rethrown; other
	 * exceptions reach the caller.
	 */
	public void addorUpdateMobileConfigInfoTable(Long configDataID, String profileIdentifier, String path, Integer operation) throws DataAccessException, SyMException {
		try {
			Criteria criteria;
			logger.log(Level.INFO, " Inside addorUpdateMobileConfigInfoTable method ");
			criteria = new Criteria(Column.getColumn("MobileConfigInfo", "CONFIG_DATA_ID"), configDataID, QueryConstants.EQUAL);
			DataObject dataDO = SyMUtil.getPersistence().get("MobileConfigInfo", criteria);
			if (dataDO.isEmpty()) {
				Row dataRow = new Row("MobileConfigInfo");
				dataRow.set("CONFIG_DATA_ID", configDataID);
				dataRow.set("PROFILE_IDENTIFIER", profileIdentifier);
				dataRow.set("MOBILECONFIG_PATH", path);
				dataRow.set("OPERATION", operation);
				dataDO.addRow(dataRow);
				logger.log(Level.INFO, "MobileConfigInfo Row\n" + dataRow.toString() + "\n");
				SyMUtil.getPersistence().add(dataDO);

			} else {
				// If several rows share the ID, only the first one returned is updated.
				Row dataRow = dataDO.getRow("MobileConfigInfo");
				dataRow.set("CONFIG_DATA_ID", configDataID);
				dataRow.set("PROFILE_IDENTIFIER", profileIdentifier);
				dataRow.set("MOBILECONFIG_PATH", path);
				dataRow.set("OPERATION", operation);
				dataDO.updateRow(dataRow);
				logger.log(Level.INFO, "MobileConfigInfo Row\n" + dataRow.toString() + "\n");
				SyMUtil.getPersistence().update(dataDO);
			}
		} catch (DataAccessException ex) {
			logger.log(Level.WARNING, " Exception occured at addorUpdateMobileConfigInfoTable" + ex.toString() + "configDataID" + configDataID);
			ex.printStackTrace();
		}
		logger.log(Level.INFO, " End of addorUpdateMobileConfigInfoTable methos ");
	}

	/**
	 * Falls back to the literal name unknown when the column is null or reading it fails, so the
	 * file name built in createPayload always has a name part.
	 */
	public String getMobileconfigName(DataObject configDO) throws DataAccessException {
		String mobileconfigNameString = null;
		try {
			mobileconfigNameString = (String) configDO.getFirstValue("OSXConfigurationDetails", "MOBILECONFIG_NAME");
		} catch (DataAccessException ex) {
			ex.printStackTrace();
		}
		if (mobileconfigNameString != null) {
			return mobileconfigNameString;
		} else {
			return "unknown";
		}
	}

	/**
	 * Expands PROFILE_IDENTIFIER using the first row of the config's settings table. For example
	 * com.x.clip$NAME$URL splits into com.x.clip, NAME and URL; with that row holding NAME=Docs
	 * and URL=null the result is com.x.clipDocs, since null column values are skipped. The result
	 * is empty when configDO is null or the settings table has no rows.
	 */
	public String getProfileIdentifier(DataObject configDO) throws DataAccessException {
		String ConfigTableName;
		StringBuilder modifiedIdentifier = new StringBuilder();
		String Identifier;
		String[] columns;
		String colName;
		Iterator iterator;
		int size;
		if (configDO != null) {
			Integer configId = (Integer) configDO.getFirstValue("ConfigData", "CONFIG_ID");
			ConfigTableName = GetConfigTableName(configId);
			Identifier = (String) configDO.getFirstValue("OSXConfigurationDetails", "PROFILE_IDENTIFIER");
			// The identifier is a prefix followed by '$'-separated column names whose values get appended
			columns = Identifier.split("\\$");
			size = columns.length;
			// split drops trailing empty parts, so an identifier with no $ or with only a trailing
			// one, such as abc$, is returned unchanged with the $ kept.
			if (size == 1) {
				return Identifier;
			} else {
				iterator = configDO.getRows(ConfigTableName);
				if (iterator.hasNext()) {
					Row payloadRow = (Row) iterator.next();
					modifiedIdentifier.append(columns[0]);
					for (int i = 1; i < size; i++) {
						colName = columns[i];
						String colValue = (String) payloadRow.get(colName);
						if (colValue != null) {
							modifiedIdentifier.append(colValue);
						}
					}
				}
			}
		}
		return modifiedIdentifier.toString();
	}

	/**
	 * Returns the part before the first $, or the whole identifier when splitting yields one part;
	 * no column values are appended, unlike getProfileIdentifier.
	 */
	public String getProfileIdentifierMainstring(DataObject configDO) throws DataAccessException {
		String Identifier;
		String[] columns;
		int size;
		Identifier = (String) configDO.getFirstValue("OSXConfigurationDetails", "PROFILE_IDENTIFIER");
		columns = Identifier.split("\\$");
		size = columns.length;
		if (size == 1) {
			return Identifier;
		} else {
			return columns[0];
		}
	}

	/**
	 * Reads OPERATION_TYPE from the config's own settings table, named by GetConfigTableName;
	 * createPayload unboxes the result, so it relies on a non-null value.
	 */
	public Integer getOperation(DataObject configDO) throws DataAccessException {
		Integer configId = (Integer) configDO.getFirstValue("ConfigData", "CONFIG_ID");
		String configTableName = GetConfigTableName(configId);
		Integer operation = (Integer) configDO.getFirstValue(configTableName, "OPERATION_TYPE");
		return operation;
	}

	/**
	 * Config type 1 gives System scope and every other type User scope. The list is copied before
	 * nulls are removed, so the caller's list is left as it was; nulls come from builders that
	 * found no settings row. When no payload remains, no content is set. Returns null if building
	 * fails, which makes the caller's toString throw and end its loop.
	 */
	private OSXConfigurationPayload createConfigurationPayload(DataObject dataObject, List payloadDictList, String profileIdentifier, String configType) {
		OSXConfigurationPayload cfgPayload = null;
		try {
			String collectionName = (String) dataObject.getFirstValue("Collection", "COLLECTION_NAME");
			cfgPayload = new OSXConfigurationPayload(1, "Desktop Central", profileIdentifier, collectionName);
			if (configType.equals("1")) {
				cfgPayload.setPayloadScope("System");
			} else {
				cfgPayload.setPayloadScope("User");
			}
			payloadDictList = new ArrayList(payloadDictList);
			payloadDictList.removeAll(Collections.singleton(null));
			if (payloadDictList.size() > 0) {
				NSArray nsarray = new NSArray(payloadDictList.size());
				for (int i = 0; i < payloadDictList.size(); i++) {
					nsarray.setValue(i, ((OSXPayload) payloadDictList.get(i)).getPayloadDict());
				}
				cfgPayload.setPayloadContent(nsarray);
			}
			
			
		} catch (Exception exp) {
			logger.log(Level.WARNING, " Exception occured at createConfigurationPayload" + exp.toString());
			exp.printStackTrace();
		}

		return cfgPayload;
	}

	/**
	 * Picks the builder classes for the config ID and collects their results in a fixed order,
	 * nulls included. An unknown ID, a null ID failing the switch's unboxing, or any exception
	 * before the results are added yields an empty list.
	 */
	private List createPayload(Integer configID, DataObject configDO) {
		OSXPayload[] settingsPayload = null;
		List payloadList = new ArrayList();
		String ConfigTable = null;
		String mobileconfigData = null;
		try {
			switch (configID) {
				case ConfigConstants.GATEKEEPER:
					logger.log(Level.INFO, "Going to create mobileconfig payload data for GATEKEEPER");
					settingsPayload = new OSXPayload[2];
					OSXDO2GatekeeperPayload gatekeeperPayload = new OSXDO2GatekeeperPayload();
					OSXDO2SystempolicymanagedPayload systempolicymanagedPayload = new OSXDO2SystempolicymanagedPayload();

					logger.log(Level.INFO, "Create gatekeeperPayload");
					settingsPayload[0] = gatekeeperPayload.createPayload(configDO);

					logger.log(Level.INFO, "Create systempolicymanagedPayload");
					// The managed-policy builder reads the same GateKeeperSettings rows as this
					// config.
					settingsPayload[1] = systempolicymanagedPayload.createPayload(configDO);
					break;

				case ConfigConstants.LOGINWINDOW:
					logger.log(Level.INFO, "Going to create mobileconfig payload data for LOGINWINDOW");
					settingsPayload = new OSXPayload[4];
					OSXDO2LoginWindowPayload loginwindowPayload = new OSXDO2LoginWindowPayload();
					OSXDO2GlobalPreferencesPayload globalpreferencesPayload = new OSXDO2GlobalPreferencesPayload();
					OSXDO2MCXPayload mcxPayload = new OSXDO2MCXPayload();
					OSXDO2ScreensaverPayload screensaverPayload = new OSXDO2ScreensaverPayload();

					logger.log(Level.INFO, "Create loginwindowPayload");
					settingsPayload[0] = loginwindowPayload.createPayload(configDO);
					logger.log(Level.INFO, "Create globalpreferencesPayload");
					settingsPayload[1] = globalpreferencesPayload.createPayload(configDO);
					logger.log(Level.INFO, "Create mcxPayload");
					settingsPayload[2] = mcxPayload.createPayload(configDO);
					logger.log(Level.INFO, "Create screensaverPayload");
					// The screensaver payload is built from the LoginWindowSettings rows of this
					// same config.
					settingsPayload[3] = screensaverPayload.createPayload(configDO);
					break;

				case ConfigConstants.SYSTEMPREFERENCE:
					logger.log(Level.INFO, "Going to create mobileconfig payload data for SYSTEMPREFERENCE");
					settingsPayload = new OSXPayload[1];
					OSXDO2SystemPreferenceRestrictionsPayload restrictionpayload = new OSXDO2SystemPreferenceRestrictionsPayload();

					logger.log(Level.INFO, "Create restrictionpayload");
					settingsPayload[0] = restrictionpayload.createPayload(configDO);
					break;

				case ConfigConstants.LOGINITEMS:
					logger.log(Level.INFO, "Going to create mobileconfig payload data for LOGINITEMS");
					settingsPayload = new OSXPayload[1];
					OSXDO2LoginItemsPayload loginItemsPayload = new OSXDO2LoginItemsPayload();

					logger.log(Level.INFO, "Create loginItemsPayload");
					settingsPayload[0] = loginItemsPayload.createPayload(configDO);
					break;

				case ConfigConstants.NETWORK_MOUNTS:
					logger.log(Level.INFO, "Going to create mobileconfig payload data for NETWORK_MOUNTS");
					settingsPayload = new OSXPayload[1];
					OSXDO2MountNetworkSharePayload mountNetworkShare = new OSXDO2MountNetworkSharePayload();

					logger.log(Level.INFO, "Create mountNetworkShare");
					settingsPayload[0] = mountNetworkShare.createPayload(configDO);
					break;

				case ConfigConstants.ENERGYSAVER:
					logger.log(Level.INFO, "Going to create mobileconfig payload data for ENERGYSAVER");
					settingsPayload = new OSXPayload[1];
					OSXDO2EnergySaverPayload energysaverpayload = new OSXDO2EnergySaverPayload();

					logger.log(Level.INFO, "Create energysaverpayload");
					settingsPayload[0] = energysaverpayload.createPayload(configDO);
					break;

				case ConfigConstants.FONTS:
					logger.log(Level.INFO, "Going to create mobileconfig payload data for FONTS");
					settingsPayload = new OSXPayload[1];
					OSXDO2FontsPayload fontspayload = new OSXDO2FontsPayload();

					logger.log(Level.INFO, "Create fontspayload");
					settingsPayload[0] = fontspayload.createPayload(configDO);
					break;

				case ConfigConstants.WEBCLIPS_OSX:
					logger.log(Level.INFO, "Going to create mobileconfig payload data for WEBCLIPS_OSX");
					settingsPayload = new OSXPayload[1];
					OSXDO2WebClipsPayload webclipspayload = new OSXDO2WebClipsPayload();

					logger.log(Level.INFO, "Create webclipspayload");
					settingsPayload[0] = webclipspayload.createPayload(configDO);
					break;

				default:
					break;

			}
			if (settingsPayload != null) {
				payloadList.addAll(Arrays.asList(settingsPayload));
			}
		} catch (Exception exp) {
			logger.log(Level.WARNING, " Exception occured ", exp.toString());
			exp.printStackTrace();
		}

		return payloadList;
	}

	/**
	 * Must cover the same config IDs as the private createPayload; an unmatched ID gives a
	 * single-space name rather than null.
	 */
	private String GetConfigTableName(Integer configID) {
		String ConfigTableName = null;
		switch (configID) {
			case ConfigConstants.GATEKEEPER:
				ConfigTableName = "GateKeeperSettings";
				break;
			case ConfigConstants.LOGINWINDOW:
				ConfigTableName = "LoginWindowSettings";
				break;
			case ConfigConstants.SYSTEMPREFERENCE:
				ConfigTableName = "SystemPreferenceRestrictions";
				break;
			case ConfigConstants.LOGINITEMS:
				ConfigTableName = "LoginItems_OSX";
				break;
			case ConfigConstants.NETWORK_MOUNTS:
				ConfigTableName = "NetworkMount";
				break;
			case ConfigConstants.ENERGYSAVER:
				ConfigTableName = "EnergySaverSettings_OSX";
				break;
			case ConfigConstants.FONTS:
				ConfigTableName = "Fonts_OSX";
				break;
			case ConfigConstants.WEBCLIPS_OSX:
				ConfigTableName = "Webclips_OSX";
				break;
			default:
				ConfigTableName = " ";
				break;
		}
		return ConfigTableName;
	}
}
