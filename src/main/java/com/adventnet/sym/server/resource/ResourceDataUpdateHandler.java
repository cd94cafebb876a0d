/*
 * Discovers domains and their computers through NetworkResourceFinder, tags each discovered
 * Properties entry with a customer ID, and hands the list to ResourceDataPopulator to store.
 * discoverAndUpdateDomains is the one public entry point and uses the attributes to choose what to
 * discover: domains, the computers of one domain, or the computers of every domain already stored.
 * Finding computers for all domains reads the stored domain rows, so domains must be populated
 * first; with null attributes the two steps run in that order. Failures reach callers as
 * SyMException.
 */
package com.adventnet.sym.server.resource;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.discovery.NetworkResourceFinder;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class ResourceDataUpdateHandler {

	/**
	 * Logs to the shared SoMLogger rather than to a logger named after this class.
	 */
	private static Logger logger = Logger
			.getLogger("SoMLogger");
	private static String sourceClass = "ResourceDataUpdateHandler";
	private ResourceDataUpdateHandler() {
	}
	
	/**
	 * Discover domains and domain computers and update in DB.
	 * @param attributes
	 * @throws SyMException
	 */
	public static void discoverAndUpdateDomains(Hashtable attributes)
			throws SyMException {
		String sourceMethod = "updateNamespaceContents";
		try {
			Integer resourceType = null;
			Long customerID = null;
			if(attributes != null) {
				resourceType = (Integer) attributes.get("RESOURCE_TYPE");
				customerID = (Long) attributes.get("CUSTOMER_ID");
			
				// Only RESOURCE_TYPE 5 and 1 trigger discovery; any other or missing value returns
				// without doing anything.
				if(resourceType != null && resourceType.intValue() == 5) {
					populateDomainDetails(customerID);
				} else if (resourceType != null && resourceType.intValue() == 1) {
					String domainName = (String) attributes.get("DOMAIN_NAME");
					if (domainName != null) {
						// With a DOMAIN_NAME only that domain is scanned, using the CUSTOMER_ID
						// from the attributes; without one, every stored namespace is scanned
						// using each row's own CUSTOMER_ID.
						populateDomainComputers(domainName, customerID);
					} else {
						populateDomainComputers();
					}
				}
				
			} else {
				// With no attributes customerID stays null, so discovered entries are stored
				// without a CUSTOMER_ID.
				populateDomainDetails(customerID);
				populateDomainComputers();
			}
			
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating namespace details in DB. Attributes passed: "  + attributes, ex);
			// Every exception, including a SyMException from the helpers, is rewrapped as
			// SyMException 1001.
			throw new SyMException(1001, ex.getMessage(), ex.fillInStackTrace());
		}
	}

	/**
	 * Discover namespaces and populate in DB.
	 * @param customerID 
	 * 
	 * @throws SyMException
	 */
	private static void populateDomainDetails(Long customerID) throws SyMException {
		String sourceMethod = "populateNamespaces";
		try {
			List namespaces = NetworkResourceFinder.getInstance().getNameSpaces();
			SyMLogger.info(logger, sourceClass, sourceMethod, "CustomerId  :"+ customerID);
			SyMLogger.info(logger, sourceClass, sourceMethod, "NO. OF DOMAINS DISCOVERED :" + namespaces.size());
			SyMLogger.info(logger, sourceClass, sourceMethod, "LIST OF DOMAINS DISCOVERED :" + namespaces);
			// The discovered list is rebuilt with CUSTOMER_ID added before storing. A SyMException
			// from storing is rethrown unchanged; anything else is wrapped as 1001.
			namespaces = populateCustomerID(namespaces, customerID);
			ResourceDataPopulator.populateResourceDetails(namespaces);
		} catch (SyMException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating namespace details in DB.", ex);
			throw ex;
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating namespace details in DB.", ex);
			throw new SyMException(1001, ex.getMessage(), ex.fillInStackTrace());
		}
	}
	
	/**
	 * Discover namespace computers and populate in DB.<br>
	 * <br>This method is useful for new discovery of namespace computers.
	 * @throws SyMException
	 */
	private static void populateDomainComputers() throws SyMException {
		String sourceMethod = "populateNSComputers";
		// getNamespaces is not declared in this class's ResourceDataProvider, so the inherited
		// framework method runs. An empty result is logged and nothing is scanned.
		DataObject nsDO = ResourceDataProvider.getNamespaces();
		if (nsDO.isEmpty()) {
			SyMLogger.info(logger, sourceClass, sourceMethod, "Cannot populate Namespace computers. No namespace is exist in DB.");
			return;
		}
		try {
			String ns = null;
			Long customerID = null;
			for (Iterator nsRows = nsDO.getRows("Resource"); nsRows.hasNext();) {
				Row nsrow = (Row) nsRows.next();
				ns = (String) nsrow.get("DOMAIN_NETBIOS_NAME");
				customerID = (Long) nsrow.get("CUSTOMER_ID");
				try {
					// A failure for one namespace is logged and the loop moves on, so one failing
					// domain does not stop the rest.
					populateDomainComputers(ns, customerID);
				} catch (Exception ex) {
				   SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating namespace computer details in DB for Namespace: " + ns + " customerID: " + customerID, ex);
				}
			}
		} catch (DataAccessException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating namespace computer details in DB.", ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating namespace computer details in DB.", ex);
			throw new SyMException(1001, ex.getMessage(), ex.fillInStackTrace());
		}
	}
	
	/**
	 * Discover computers of the given domain and populate in DB.
	 * @param domainName
	 * @param customerID
	 * @throws SyMException
	 */
	private static void populateDomainComputers(String domainName, Long customerID) throws SyMException {
		String sourceMethod = "populateDomainComputers";
		try {
			List computers = NetworkResourceFinder.getInstance().getComputers(domainName);
			SyMLogger.info(logger, sourceClass, sourceMethod, "NO. OF COMPUTERS DISCOVERED FOR DOMAIN:"+domainName+" IS :" + computers.size());
			computers = populateCustomerID(computers, customerID);
			SyMLogger.info(logger, sourceClass, sourceMethod, "LIST OF COMPUTERS DISCOVERED FOR DOMAIN :"+domainName+" IS :" + computers + " for customerID: " + customerID);
			ResourceDataPopulator.populateResourceDetails(computers);
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating namespace computer details in DB.", ex);
			// Any failure in discovery or storing is wrapped as 1001; the loop over all namespaces
			// logs it and continues with the next one.
			throw new SyMException(1001, ex.getMessage(), ex.fillInStackTrace());
		}
	}

	
	/**
	 * Returns a new list holding the same Properties objects, which are changed in place, so
	 * entries in the caller's list also gain CUSTOMER_ID.
	 */
	private static List populateCustomerID(List objList, Long customerID) {
		String sourceMethod = "populateCustomerID";
		List newObjList = new ArrayList();
		try {
		Properties resProp = null;
			// Each element must be a Properties. Hashtable rejects null values, so CUSTOMER_ID
			// is only set when a customerID is given. Any exception is logged and the entries
			// copied so far are returned, which can drop the remaining entries without any error.
			for (int i = 0; i < objList.size(); i++) {
				resProp = (Properties) objList.get(i);
				if (customerID != null) {
					resProp.put("CUSTOMER_ID", customerID);
				}
				newObjList.add(resProp);
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating namespace computer details in DB.", ex);
		}
		return newObjList;
	}
}
