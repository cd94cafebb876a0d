package com.adventnet.sym.server.distributionserver;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.activedir.connect.ADConnectorUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.resource.ResourceDataProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers for distribution server resources and their per-computer XML files; the XML path and
 * delete methods are instance methods, while the lookups are static.
 */
public class DSUtil {

	private static Logger logger = Logger.getLogger("SoMLogger");

	/**
	 * Fetches all the error types for a particular module.
	 * 
	 * @param module
	 *            the module to filter by, or null for all modules
	 * @return a list of Hashtables having the error codes and their
	 *         corresponding descriptions.
	 */
	public static List getErrorTypes(String module) {
		// Always returns a list, never null: an empty list on no rows or on a data access failure,
		// so callers cannot tell the two apart.
		List alertTypes = new ArrayList();
		try {
			// A null criteria fetches every ErrorCode row, which is how a null module means all
			// modules.
			Criteria c = null;
			if (module != null) {
				c = new Criteria(Column.getColumn("ErrorCode", "MODULE"), module, QueryConstants.EQUAL);
			}

			DataObject dO = SyMUtil.getPersistence().get("ErrorCode", c);
			Iterator iterator = dO.getRows("ErrorCode");
			while (iterator.hasNext()) {
				Hashtable alertTypeHash = new Hashtable();

				Row row = (Row) iterator.next();
				Integer alertType = (Integer) row.get("ERROR_CODE");
				String description = (String) row.get("SHORT_DESC");
				alertTypeHash.put("ERROR_CODE", alertType);
				alertTypeHash.put("DESCRIPTION", description);
				alertTypes.add(alertTypeHash);
			}
		} catch (DataAccessException ex) {
			logger.log(Level.WARNING, " Inventory Management : Exception while getting alert types.", ex);
		}
		return alertTypes;
	}

	public static Long getDistServerResourceID(Long branchID) {
		try {
			// Any lookup failure is logged and turned into null, so null means either no row or an
			// error.
			Long resId = (Long) DBUtil.getValueFromDB("DisServerResource", "BRANCH_OFFICE_ID", branchID, "RESOURCE_ID");
			return resId;
		} catch (Exception e) {
			logger.log(Level.WARNING, " Exception in getting resource id for branch id " + branchID, e);
			return null;
		}
	}

	public static Long getBranchIDFromDSResourceID(Long resourceID) {
		try {
			Long branchID = (Long) DBUtil.getValueFromDB("DisServerResource", "RESOURCE_ID", resourceID, "BRANCH_OFFICE_ID");
			return branchID;
		} catch (Exception e) {
			logger.log(Level.WARNING, " Exception in getting branch id for resource id " + resourceID, e);
			return null;
		}
	}

	/**
	 * Path is <domains dir>/resources/ds/<computerName>.xml; the directory is created on demand
	 * and a failure to create it is only logged, so the returned path may point into a missing
	 * directory.
	 */
	private String getDSCompNameXMLPath(String computerName, String domainName, Long customerId) {
		String dir = DCMetaDataUtil.getInstance().getDomainsPathWithParentDir(customerId, domainName)
				+ File.separator + "resources" + File.separator + "ds";
		try {
			if (!ApiFactory.getFileAccessAPI().isFileExists(dir)) {
				ApiFactory.getFileAccessAPI().createDirectory(dir);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while creating " + "directory : " + dir, e);
		}
		// Callers lowercase computerName first, so different-case names map to the same file.
		String fileName = dir + File.separator + computerName + ".xml";
		return fileName;
	}

	/**
	 * @param oldDataObj
	 *            : the dataobject containing the disserver resource details
	 */
	public void removeDSResource(DataObject oldDataObj, Long customerId) {
		try {
			// Expects the DisServerResource row already in the data object; the resource row
			// itself is read fresh by its RESOURCE_ID.
			Row oldDisServerresRow = oldDataObj.getRow("DisServerResource");
			if (oldDisServerresRow != null) {
				Row oldResRow = ResourceDataProvider.getResourceRowAlone((Long) oldDisServerresRow.get("RESOURCE_ID"));
				if (oldResRow != null) {
					String oldCompName = (String) oldResRow.get("NAME");
					String oldDomainName = (String) oldResRow.get("DOMAIN_NETBIOS_NAME");

					// The XML is removed before the AD connector and live status, and any
					// exception stops the later steps, all under one catch.
					removeDSResourceXML(oldCompName, oldDomainName, customerId);
					Long resID = (Long) oldResRow.get("RESOURCE_ID");
					ADConnectorUtil.removeADConnector(resID);
					SoMUtil.getInstance().deleteResourceLiveStatusExt(Collections.singletonList(resID));
				}
			} else {
				logger.log(Level.SEVERE, "DisServerResoruce doesn't exist in the data object {0}",
						new Object[] { oldDataObj });
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception in removing ds resource xml", ex);
		}
	}

	private void removeDSResourceXML(String computerName, String domainName, Long customerId) {

		String filePath = null;
		try {
			logger.log(Level.INFO, "Deleting Distribution Server Resource XML for " + "customerId : " + customerId
					+ " computerName : " + computerName + " domainName : " + domainName);
			// Both names are needed to build the path; without them nothing is deleted.
			if (computerName == null || domainName == null) {
				logger.log(Level.WARNING,
						"Computer name or domain name is null in removeDSResourceXML " + "method ; So returning ");
				return;
			}
			// Lowercased to match the name the generate methods used when writing the file.
			computerName = computerName.toLowerCase();
			filePath = getDSCompNameXMLPath(computerName, domainName, customerId);
			if (ApiFactory.getFileAccessAPI().isFileExists(filePath)) {
				boolean result = ApiFactory.getFileAccessAPI().deleteFile(filePath);
				logger.log(Level.INFO, "Deleted file: " + filePath + " Result: " + result);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception while removing XML file. " + "File path : " + filePath, ex);
		}
	}

	/**
	 * This method generates DS Computer XML file
	 * 
	 * @param addDO
	 *            Dataobject contains the data which we are want to put into the
	 *            XML file. This DataObject will have the entry only for the
	 *            given resource. So if we add multiple resources at a time for
	 *            the same customer, then for each resource DataObject will be
	 *            different. [E.G: For if we give three resourceId will have
	 *            different dataobject. for each dataobject has entry for only
	 *            that particular resourceId
	 * @param optional
	 *            Flag to check whether the xml generation is necessary or not. 
	 */
	public void generateDSComputerXML(DataObject addDO, boolean optional, Long customerId) {
		try {
			Long resourceId = null;
			String computerName = null;
			String domainName = null;
			// With an empty data object or no matching Resource row, resourceId or the names stay
			// null and the private overload returns without writing.
			if (!addDO.isEmpty()) {
				resourceId = (Long) addDO.getFirstValue("DisServerResource", "RESOURCE_ID");
				if (resourceId != null) {
					Criteria crit = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
					DataObject resDO = SyMUtil.getPersistence().get("Resource", crit);
					if (!resDO.isEmpty()) {
						Row resRow = resDO.getRow("Resource");
						if (resRow != null) {
							computerName = (String) resRow.get("NAME");
							domainName = (String) resRow.get("DOMAIN_NETBIOS_NAME");
						}
					}
				}
			}
			generateDSComputerXML(resourceId, computerName, domainName, optional, customerId);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception in generateDSComputerXML : ", ex);
			// The message has two placeholders but only one argument, so {1} is printed as it
			// stands.
			logger.log(Level.SEVERE, " Given properties : {0} DataObject : {1} ", new Object[] { addDO });
		}
	}

	/**
	 * Passes IS_DELETED=false; the deleted variant below writes the same file with true.
	 */
	private void generateDSComputerXML(Long resourceId, String computerName, String domainName, boolean optional, Long customerId) {
		if (resourceId == null) {
			logger.log(Level.INFO, "resourceId is null in generateManagedComputerXML, so returning ");
			return;
		}
		logger.log(Level.INFO, "in generateDSComputerXML resourceId : " + resourceId + " computerName : " + computerName
				+ " domain Name: " + domainName + " optional : " + optional);
		String compNamePath = null;
		if ((computerName != null) && (domainName != null)) {
			computerName = computerName.toLowerCase();
			compNamePath = getDSCompNameXMLPath(computerName, domainName, customerId);
			Properties props = new Properties();
			props.put("RESOURCE_ID", resourceId);
			props.put("IS_DELETED", Boolean.FALSE);

			// If flag check for optional : true then this method will just check
			// for already an xml file exists for given computer, and then if
			// exists,
			// it will just skip xml generation.
			// If the flag is false irrespective of computer xml is exists then
			// it will
			// do a computer xml generation.
			boolean exists = ApiFactory.getFileAccessAPI().isFileExists(compNamePath);
			// Write when the file is missing, or always when optional is false.
			if (!exists || !optional) {
				generateDSCompNameXML(computerName, domainName, props, customerId);
			}
		}
	}

	/**
	 * Writes the given properties as AgentParams rows into the DS computer XML
	 * file and updates the master meta data for the customer.
	 */
	void generateDSCompNameXML(String computerName, String domainName, Properties props, Long customerId) {
		String filePath = null;
		try {

			logger.log(Level.INFO, "*********Generating DS Computer Name XML => computerName -> " + computerName
					+ " domainName -> " + domainName + " customerId -> " + customerId + " properties -> " + props + "***********");
			// An empty Properties would produce an XML with no params, so it is skipped.
			if (props == null || props.isEmpty()) {
				logger.log(Level.WARNING,
						"Properties to generate xml is null or empty in" + " generateDSCompNameXML method ; So returning ");
				return;
			}
			Long resourceId = (Long) props.get("RESOURCE_ID");
			if (resourceId == null) {
				logger.log(Level.WARNING, "Resource ID is null in generateDSCompNameXML method ; So returning ");
				return;
			}

			DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
			// AGENT_PARAM_ID is a 1-based row counter in enumeration order, e.g. RESOURCE_ID and
			// IS_DELETED get 1 and 2 in whatever order Properties yields them.
			int rowIndex = 1;
			for (Enumeration keys = props.propertyNames(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				Object value = props.get(key);

				Row agentParamsRow = new Row("AgentParams");
				agentParamsRow.set("AGENT_PARAM_ID", new Integer(rowIndex));
				agentParamsRow.set("PARAM_NAME", key);
				// Values are stored as strings, e.g. Boolean.TRUE becomes "true".
				agentParamsRow.set("PARAM_VALUE", value.toString());
				dataObject.addRow(agentParamsRow);
				rowIndex++;
			}

			filePath = getDSCompNameXMLPath(computerName, domainName, customerId);
			DCMetaDataUtil.getInstance().generateXML(dataObject, filePath, "ResourceDetails");

			// Every successful write, live or deleted, bumps the DSServerDeleted timestamp for
			// this one customer.
			List domainList = new ArrayList();
			Properties prop = new Properties();
			prop.put("CUSTOMER_ID", customerId);
			domainList.add(prop);
			addOrUpdateMetaDataParamForDeletedDS(domainList);
			logger.log(Level.INFO, computerName + " Resource XML generated at : " + filePath);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception while generating XML file. " + "File path : " + filePath, ex);
		}
	}

	/**
	 * Adds or updates the DSServerDeleted master meta data param for the given
	 * customers list
	 * 
	 * @param domainList
	 *            List contains properties objects holding the customerId
	 * @throws SyMException
	 */
	private void addOrUpdateMetaDataParamForDeletedDS(List domainList) throws SyMException {
		// Seconds since the epoch, e.g. 1700000000123 ms becomes "1700000000".
		Long timeVal = new Long(System.currentTimeMillis() / 1000);
		String mdParamName = "DSServerDeleted";
		String mdParamValue = timeVal.toString();
		DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
		int domainSize = domainList.size();
		for (int i = 0; i < domainSize; i++) {
			Properties prop = (Properties) domainList.get(i);
			Long customerId = (Long) prop.get("CUSTOMER_ID");
			// The param is stored before the master meta data is regenerated, so the regenerated
			// file includes the new value.
			metaDataUtil.addOrUpdateMasterMetaDataParam(mdParamName, mdParamValue, customerId);
			logger.log(Level.INFO, "DS_SERVER_DELETED MasterMetaDataParam added/updated for customerId : " + customerId);
			metaDataUtil.generateMasterMetaData(customerId);
			logger.log(Level.FINE, "master-meta-data.xml generated for customer id : " + customerId);
		}
	}

	/**
	 * This method generates XML file for the deleted computer
	 */
	public void generateDeletedDSComputerXML(Long resourceId, String computerName, String domainName, Long customerId) {
		if (resourceId == null) {
			logger.log(Level.INFO, "resourceId is null in generateDeletedComputerXML, " + "so returning ");
			return;
		}
		Properties props = new Properties();
		props.put("RESOURCE_ID", resourceId);
		props.put("IS_DELETED", Boolean.TRUE);
		String compNamePath = null;

		if ((computerName != null) && (domainName != null)) {
			computerName = computerName.toLowerCase();
			compNamePath = getDSCompNameXMLPath(computerName, domainName, customerId);

			// We don't have check xml exist or not for optional, since
			// when we delete a computer we have to remove all the
			// existing xml
			boolean exists = ApiFactory.getFileAccessAPI().isFileExists(compNamePath);
			// The old file is deleted first, then a fresh one with IS_DELETED=true is written at
			// the same path.
			if (exists) {
				removeDSResourceXML(computerName, domainName, customerId);
			}
			generateDSCompNameXML(computerName, domainName, props, customerId);
		}
	}

	/**
	 * Returns the DisServerDetails rows joined with their Resource rows,
	 * sorted by resource name in descending order
	 */
	public static DataObject getAllDSComputer(Criteria criteria) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(Table.getTable("DisServerDetails"));
		query.addJoin(new Join("DisServerDetails", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
				Join.INNER_JOIN));
		// false selects descending order on Resource.NAME.
		query.addSortColumn(new SortColumn("Resource", "NAME", false));
		query.addSelectColumn(new Column(null, "*"));
		// With a null criteria every distribution server row is returned.
		if (criteria != null) {
			query.setCriteria(criteria);
		}
		DataObject managedCompDO = SyMUtil.getPersistence().get(query);
		return managedCompDO;
	}
}
