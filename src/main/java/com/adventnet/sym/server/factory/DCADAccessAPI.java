package com.adventnet.sym.server.factory;

import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.List;
import java.util.Properties;

/**
 * Lookups of directory objects by domain, with failures reported as SyMException except for group
 * members.
 */
public interface DCADAccessAPI {

	/**
	 * This method will fetch all the ADObject details from the specified domain based on the mode specified
	 * 
	 * @param domainName
	 * @param objectType
	 * @param searchValue
	 * @param userDetailsFromProperties
	 * @param getUserForSyncUser
	 * @return list of AD object details
	 */
	List getADObjects(String domainName, int objectType, String searchValue, List userDetailsFromProperties, boolean getUserForSyncUser) throws SyMException;

	/**
	 * Same search as the boolean overload, with a limit parameter in place of the sync-user flag.
	 */
	List getADObjects(String domainName, int objectType, String searchValue, List userDetailsFromProperties, int limit) throws SyMException;

	/**
	 * This method will check whether the specified ADObject is present in the specified
	 * domain
	 * 
	 * @param domainName
	 * @param ADObjectName
	 * @param objectType
	 * @return boolean
	 */
	boolean isValidADObjectName(String domainName, String ADObjectName, int objectType) throws SyMException;

	/**
	 * This method will fetch the details of the particular AD object which is searched for, from the specified domain
	 * 
	 * @param domainName
	 * @param ADObjectName
	 * @param objectType
	 * @param userDetailsFromProperties
	 */
	Properties getThisADObjectByName(String domainName, String ADObjectName, int objectType, List userDetailsFromProperties) throws SyMException;

	/**
	 * Search by string in the given domain, with the object type passed as a nullable Integer.
	 */
	List searchAndFetchADObject(String domainName, Integer objectType, List userDetailsFromProperties, String searchString)
			throws SyMException;

	/**
	 * Fetch by character in the given domain, with the object type passed as a nullable Integer.
	 */
	List getADObjectByCharacter(String domainName, Integer objectType, List userDetailsFromProperties, String character)
			throws SyMException;

	/**
	 * This method will return the domain GUID for the given domain name
	 * 
	 * @param domainName
	 * @param customerId
	 * @return domain guid
	 * @throws SyMException
	 */
	String getDomainGUID(String domainName, Long customerId) throws SyMException;

	/**
	 * Unlike the other lookups, this one declares a plain Exception.
	 */
	List getGroupMemberDetails(String domain, String groupName, int i, Long customerID) throws Exception;

	/**
	 * Despite the parameter name, the object is looked up by GUID.
	 */
	Properties getThisADObjectByGUID(String domainName, String aDObjectName, int objctType, List userDetailsFromProperties) throws SyMException;
	
}
