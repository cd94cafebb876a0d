/*
 * Builds lookup tables, environment maps and object lists for a resource browser from Resource
 * rows and their related tables. The validators split a comma-separated list of names. They
 * resolve each name against one DataObject fetched for a namespace and map it to a one-element
 * list. That list holds either a DOMAIN_NETBIOS_NAME, a RESOURCE_ID string or a String array
 * holding "false". The environment builders fill a caller-supplied map or list with labels from
 * WANUtil, SoMHandler or user custom-group mappings. The list builders assemble a SelectQuery from
 * getCriteria selectors and optional joins, then turn the rows into Hashtables keyed name,
 * domainName and objectGUID. All state is per call; only the logger is shared.
 */
package com.adventnet.sym.webclient.configurations;

import au.com.bytecode.opencsv.CSVReader;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.admin.CustomGroupDetails;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.sym.server.status.StatusConstants;

public class BrowserUtil {

    private static Logger logger = Logger.getLogger(BrowserUtil.class.getName());

    private static String sourceClass = "BrowserUtil";

    /**
     * Selector codes passed to getCriteria, which picks the column and value type from them. Any
     * other code falls to its default branch and yields a null Criteria.
     */
    static final int MANAGED_STATUS_CRITERIA = 5;
    static final int NAMESPACE_CRITERIA = 6;
    static final int NAME_CRITERIA = 7;
    static final int RESOURCE_ID_CRITRIA = 8;
    static final int CUSTOMER_ID_CRITRIA = 9;
    static final int BRANCH_OFFICE_ID_CRITRIA = 10;
    static final int COMPUTER_PLATFORM_CRITERIA = 11;

    /**
     * Only static members exist, so the private constructor keeps callers from creating instances.
     */
    private BrowserUtil() {

    }

    /**
     * Maps each of the given comma separated object names to a list holding the namespace.
     *
     * @param nameSpace
     * @param objectName
     * @return Hashtable containing ValidationSets for each and every objectName.
     */
    public static Hashtable getValidationForWGUser(String nameSpace, String objectName) {
        Hashtable dnNameHash = new Hashtable();
        // StringTokenizer drops empty tokens, so "a,,b" gives two keys. Keys are trimmed, so " a"
        // and "a" land on the same key and the later one replaces the earlier list. Nothing is
        // looked up here: every key gets a fresh list holding just the namespace.
        StringTokenizer st = new StringTokenizer(objectName, ",");
        while (st.hasMoreTokens()) {
            List valueLt = new ArrayList();
            String object = st.nextToken();
            object = object.trim();
            valueLt.add(nameSpace);
            dnNameHash.put(object, valueLt);
        }
        return dnNameHash;
    }

    /**
     * Resolves each CSV-parsed branch office name to the netbios name of its domain. A name may
     * contain commas if quoted. Each name costs one WANUtil lookup, unlike the other validators,
     * which fetch once and search in memory.
     */
    public static Hashtable getBranchValidation(String nameSpace, String objectName) throws SyMException {
        logger.log(java.util.logging.Level.INFO, "Inside getBranchValidation method, nameSpace : " + nameSpace + " objectName : " + objectName);
        Hashtable dnNameHash = new Hashtable();
        try {
            // Unlike the StringTokenizer-based validators, this parses with CSV rules and trims
            // each value only after it is read.
            List csvList = getCommaSeparatedValues(objectName);
            int len = csvList.size();
            for (int i = 0; i < len; i++) {
                List valueLt = new ArrayList();
                String object = (String) csvList.get(i);
                logger.log(java.util.logging.Level.INFO, "Object : " + object);
                object = object.trim();

                // The branch name and the namespace are ANDed, so a row comes back only when that
                // branch is linked to that domain.
                Column branchCol = Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME");
                Criteria branchCri = new Criteria(branchCol, object, QueryConstants.EQUAL);

                Column domainCol = Column.getColumn("Resource", "NAME");
                Criteria domainCri = new Criteria(domainCol, nameSpace, QueryConstants.EQUAL);
                domainCri = branchCri.and(domainCri);
                DataObject dataObject = WANUtil.getInstance().getBranchDomainDO(domainCri);
                logger.log(java.util.logging.Level.INFO, "dataObject : " + dataObject);
                boolean found = false;
                // The returned DataObject is searched again for the Resource row of the namespace.
                // For input "B1, B2" with only B1 linked, the result is B1 → [its
                // DOMAIN_NETBIOS_NAME] and B2 → [String[]{"false"}].
                Criteria criteria = new Criteria(Column.getColumn("Resource", "NAME"), nameSpace,
                        QueryConstants.EQUAL, false);
                Row conditionRow = dataObject.getRow("Resource", criteria);
                logger.log(java.util.logging.Level.INFO, "conditionRow : " + conditionRow);
                if (conditionRow != null) {
                    logger.log(java.util.logging.Level.INFO, "inside if part...");
                    valueLt.add(conditionRow.get("DOMAIN_NETBIOS_NAME"));
                } else {
                    // The not-found marker is a String array rather than a String, so a caller can
                    // tell it from a real name by its type as well as by its content.
                    String[] returnValues = new String[1];
                    returnValues[0] = "false";
                    valueLt.add(returnValues);
                    logger.log(java.util.logging.Level.INFO, "inside else part...");
                }
                dnNameHash.put(object, valueLt);
                logger.log(java.util.logging.Level.INFO, "dnNameHash : " + dnNameHash);
            }
            return dnNameHash;
        } catch (Exception e) {
            logger.log(java.util.logging.Level.WARNING, "Exception e is caught ", e);
            throw new SyMException(1001, e);
        }

    }

    /**
     * Fetches every managed computer of the namespace once, optionally narrowed by platform and
     * custom group names, then resolves each comma token in memory. A token is tried first as
     * ManagedComputer.FULL_NAME, then as Resource.NAME.
     */
    public static Hashtable getComputerValidation(String nameSpace, String computerName,
            Integer platFormID, String cgname) throws SyMException {
        logger.log(java.util.logging.Level.FINEST, "Inside getValidation method, nameSpace : " + nameSpace + " computerName : " + computerName);
        Hashtable dnNameHash = new Hashtable();
        try {
            DataObject dataObject = getComputerDO(NAMESPACE_CRITERIA, nameSpace,
                    platFormID, cgname);
            StringTokenizer st = new StringTokenizer(computerName, ",");
            // If the fetch is empty or the string has no tokens, an empty Hashtable is returned
            // rather than entries marked "false".
            if (!dataObject.isEmpty() && st.hasMoreTokens()) {
                while (st.hasMoreTokens()) {
                    List valueLt = new ArrayList();
                    String computer = st.nextToken();
                    computer = computer.trim();

                    boolean found = false;
                    Criteria criteria = new Criteria(Column.getColumn("ManagedComputer",
                            "FULL_NAME"), computer, QueryConstants.EQUAL, false);
                    Row conditionRow = dataObject.getRow("ManagedComputer", criteria);
                    // FULL_NAME match: the RESOURCE_ID links back to the Resource row, whose
                    // DOMAIN_NETBIOS_NAME is stored.
                    if (conditionRow != null) {
                        Long resourceID = (Long) conditionRow.get("RESOURCE_ID");
                        criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"),
                                resourceID, QueryConstants.EQUAL);
                        conditionRow = dataObject.getRow("Resource", criteria);
                        valueLt.add(conditionRow.get("DOMAIN_NETBIOS_NAME"));
                    } else {
                        // NAME match: the entry is then re-keyed by the computer's FULL_NAME when
                        // a ManagedComputer row exists. Token pc1 whose FULL_NAME is pc1.x is
                        // therefore stored under pc1.x, not pc1.
                        criteria = new Criteria(Column.getColumn("Resource", "NAME"), computer,
                                QueryConstants.EQUAL, false);
                        conditionRow = dataObject.getRow("Resource", criteria);
                        if (conditionRow != null) {
                            valueLt.add(conditionRow.get("DOMAIN_NETBIOS_NAME"));
                            Long resourceID = (Long) conditionRow.get("RESOURCE_ID");
                            Criteria mcCriteria = new Criteria(Column.getColumn("ManagedComputer",
                                    "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                            Row mcConditionRow = dataObject.getRow("ManagedComputer", mcCriteria);
                            if (mcConditionRow != null) {
                                computer = (String) mcConditionRow.get("FULL_NAME");
                            }
                        } else {
                            String[] returnValues = new String[1];
                            returnValues[0] = "false";
                            valueLt.add(returnValues);
                        }
                    }

                    // A later token that resolves to the same key replaces the earlier entry.
                    dnNameHash.put(computer, valueLt);
                }
            }
        } catch (DataAccessException e) {
            throw new SyMException(1001, e);
        }
        return dnNameHash;
    }

    /**
     * Same single-fetch pattern as getComputerValidation, but over Resource rows without the
     * ManagedComputer join. Each token is matched only against NAME and keeps its trimmed form as
     * the key.
     */
    public static Hashtable getValidation(String nameSpace, String objectName,
            Integer platFormID, String cgname) throws SyMException {
        logger.log(java.util.logging.Level.FINEST, "Inside getValidation method, nameSpace : " + nameSpace + " objectName : " + objectName);
        Hashtable dnNameHash = new Hashtable();
        try {
            DataObject dataObject = getResourceDO(NAMESPACE_CRITERIA, nameSpace,
                    platFormID, cgname);
            StringTokenizer st = new StringTokenizer(objectName, ",");
            // An empty fetch or an empty name string gives an empty map, with no "false" entries.
            if (!dataObject.isEmpty() && st.hasMoreTokens()) {
                while (st.hasMoreTokens()) {
                    List valueLt = new ArrayList();
                    String object = st.nextToken();
                    object = object.trim();

                    boolean found = false;
                    Criteria criteria = new Criteria(Column.getColumn("Resource", "NAME"), object,
                            QueryConstants.EQUAL, false);
                    Row conditionRow = dataObject.getRow("Resource", criteria);
                    if (conditionRow != null) {
                        valueLt.add(conditionRow.get("DOMAIN_NETBIOS_NAME"));
                    } else {
                        String[] returnValues = new String[1];
                        returnValues[0] = "false";
                        valueLt.add(returnValues);
                    }

                    dnNameHash.put(object, valueLt);
                }
            }
        } catch (DataAccessException e) {
            throw new SyMException(1001, e);
        }
        return dnNameHash;
    }

    /**
     * A null config type adds no GROUP_TYPE filter, so both computer and user groups can match.
     */
    public static Hashtable getValidCustomGroup(String nameSpace, String objectName) throws Exception {
        return getValidCustomGroup(nameSpace, objectName, null);
    }

    /**
     * Resolves each comma token to the RESOURCE_ID, as a String, of the custom group with that
     * exact name. Candidates are the groups of the namespace plus those whose domain is
     * CRITERIA_GROUP. The config type narrows them to computer or user groups.
     */
    public static Hashtable getValidCustomGroup(String nameSpace, String objectName, String configType) throws Exception {
        logger.log(java.util.logging.Level.FINEST, "Inside getValidCustomGroup method, nameSpace : " + nameSpace + " objectName : " + objectName + "ConfigType : " + configType);
        Hashtable dnNameHash = new Hashtable();
        try {
            DataObject dataObject = getCustomGrResourceDO(nameSpace, configType);
            StringTokenizer st = new StringTokenizer(objectName, ",");
            if (!dataObject.isEmpty() && st.hasMoreTokens()) {
                while (st.hasMoreTokens()) {
                    List valueLt = new ArrayList();
                    String object = st.nextToken();
                    object = object.trim();

                    boolean found = false;
                    // NAME and RESOURCE_TYPE must both match the same Resource row. These criteria
                    // carry no trailing flag, unlike the NAME lookups in the other validators.
                    Criteria criteria1 = new Criteria(Column.getColumn("Resource", "NAME"), object, QueryConstants.EQUAL);
                    Criteria criteria2 = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), Integer.valueOf(101), QueryConstants.EQUAL);
                    Row conditionRow = dataObject.getRow("Resource", criteria1.and(criteria2));
                    if (conditionRow != null) {
                        // Stores the id converted to text, not a domain name, so callers must not
                        // read this value as a netbios name.
                        valueLt.add(conditionRow.get("RESOURCE_ID").toString());
                    } else {
                        String[] returnValues = new String[1];
                        returnValues[0] = "false";
                        valueLt.add(returnValues);
                    }
                    dnNameHash.put(object, valueLt);

                }
            }
        } catch (DataAccessException e) {
            throw new SyMException(1001, e);
        }
        return dnNameHash;
    }

    /**
     * Adds one entry per branch-to-domain relation to the caller's map and returns that same map.
     * The key is BRANCH_LABEL. The value is "branch-domain" when IS_AD_DOMAIN is true, otherwise
     * "branch-workgroup".
     */
    public static LinkedHashMap getBranchEnvObject(LinkedHashMap somEnvObject) {
        List branchOfficeList = WANUtil.getInstance().getBranchToDomainRelList();
        logger.log(java.util.logging.Level.FINEST, "Branch Object list length : " + branchOfficeList.size());
        for (int i = 0; i < branchOfficeList.size(); i++) {
            Properties branchOfficeProps = (Properties) branchOfficeList.get(i);
            // Unboxing requires IS_AD_DOMAIN to be a non-null Boolean; a missing value throws
            // NullPointerException here.
            boolean isADDomain = (Boolean) branchOfficeProps.get("IS_AD_DOMAIN");
            if (isADDomain) {
                // Two relations with the same label leave only the value of the last one, and
                // insertion order of the LinkedHashMap follows the WANUtil list.
                somEnvObject.put((String) branchOfficeProps.get("BRANCH_LABEL"), "branch-domain");
            } else {
                somEnvObject.put((String) branchOfficeProps.get("BRANCH_LABEL"), "branch-workgroup");
            }

        }
        logger.log(java.util.logging.Level.FINEST, "Branch Environment Hash Constructed: " + somEnvObject);
        return somEnvObject;
    }

    /**
     * Like getBranchEnvObject, but the value is the branch office name instead of a
     * domain/workgroup tag. It reads from the list that also includes branches without a domain
     * relation.
     */
    public static LinkedHashMap getROEnvObject(LinkedHashMap somEnvObject) {
        List branchOfficeList = WANUtil.getInstance().getBranchAndBranchToDomainRelList();
        logger.log(java.util.logging.Level.FINEST, "Branch Object list length : " + branchOfficeList.size());
        for (int i = 0; i < branchOfficeList.size(); i++) {
            Properties branchOfficeProps = (Properties) branchOfficeList.get(i);
            somEnvObject.put((String) branchOfficeProps.get("BRANCH_LABEL"), (String) branchOfficeProps.get("BRANCH_OFFICE_NAME"));
        }
        logger.log(java.util.logging.Level.FINEST, "Branch Environment Hash Constructed: " + somEnvObject);
        return somEnvObject;
    }

    /**
     * Appends one descriptor per custom group mapped to the login to the caller's list, and
     * returns that list. A first pass collects distinct domain names. One query then loads their
     * ManagedDomain rows. A second pass marks each group as domain or workgroup from IS_AD_DOMAIN.
     */
    public static ArrayList getCustomGroupEnvObject(ArrayList customGrpDomainList, ArrayList otherTechCGList, Long loginID) {
        try {
            List cgObjList = DCCoreUserHandler.getUserMappingCG(loginID);
            if (cgObjList != null) {
                int noOfcg = cgObjList.size();
                List domainNameList = new ArrayList();
                for (int ii = 0; ii < noOfcg; ii++) {
                    Hashtable hash = (Hashtable) cgObjList.get(ii);
                    String domainName = (String) hash.get("CUSTOM_GP_DOMAIN");
                    // Null, empty and repeated domain names are dropped, so the IN list holds each
                    // name once.
                    if ((domainName != null) && !"".equals(domainName) && !domainNameList.contains(domainName)) {
                        domainNameList.add(domainName);
                    }
                }
                // When no mapped group has a domain name, the query is skipped and nothing is
                // appended, not even workgroup entries.
                if (domainNameList.size() > 0) {
                    SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));

                    query.addJoin(new Join("Resource", "ManagedDomain", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                    Criteria criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainNameList.toArray(), QueryConstants.IN);
                    query.setCriteria(criteria);
                    // The wildcard column loads both joined tables, so ManagedDomain.IS_AD_DOMAIN
                    // is available to getValue below.
                    query.addSelectColumn(new Column(null, "*"));

                    DataObject resultDO = null;

                    resultDO = SyMUtil.getPersistence().get(query);
                    for (int j = 0; j < noOfcg; j++) {
                        Hashtable hash = (Hashtable) cgObjList.get(j);
                        Hashtable customGrpDomainProp = new Hashtable();
                        Column resCol = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
                        // Operator 0 is used as the equality comparison on DOMAIN_NETBIOS_NAME. A
                        // group whose domain is empty or has no ManagedDomain row yields null
                        // here, and is treated as a workgroup.
                        Criteria resCri = new Criteria(resCol, hash.get("CUSTOM_GP_DOMAIN"), QueryConstants.EQUAL);
                        Boolean isADDomain = (Boolean) resultDO.getValue("ManagedDomain", "IS_AD_DOMAIN", resCri);
                        customGrpDomainProp.put("CUSTOM_GROUP_NAME", hash.get("CUSTOM_GP_NAME"));
                        customGrpDomainProp.put("CUSTOM_GROUP_DOMAIN", hash.get("CUSTOM_GP_DOMAIN"));
                        // Group Sales in domain CORP with IS_AD_DOMAIN true gives
                        // CUSTGRP_SERVER_ENV "Sales (CORP);domain" and type "domain". A null or
                        // false flag gives ";workgroup".
                        if (Boolean.TRUE.equals(isADDomain)) {
                            customGrpDomainProp.put("CUSTGRP_SERVER_ENV", hash.get("CUSTOM_GP_NAME") + " (" + hash.get("CUSTOM_GP_DOMAIN") + ");domain");
                            customGrpDomainProp.put("CUSTGRP_SERVER_ENV_TYPE", "domain");
                        } else {
                            customGrpDomainProp.put("CUSTGRP_SERVER_ENV", hash.get("CUSTOM_GP_NAME") + " (" + hash.get("CUSTOM_GP_DOMAIN") + ");workgroup");
                            customGrpDomainProp.put("CUSTGRP_SERVER_ENV_TYPE", "workgroup");
                        }
                        // A null filter list admits every group; a non-null list admits only
                        // groups whose CUSTOM_GP_NAME it contains.
                        if (otherTechCGList != null && otherTechCGList.contains(hash.get("CUSTOM_GP_NAME"))) {
                            customGrpDomainList.add(customGrpDomainProp);
                        } else if (otherTechCGList == null) {
                            customGrpDomainList.add(customGrpDomainProp);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure is only logged, so entries appended before it stay in the returned list.
            logger.log(java.util.logging.Level.SEVERE, "Caught exception while retrieving  getCustomGroupEnvObject ..", ex);
        }
        return customGrpDomainList;
    }

    /**
     * Turns each branch linked to the domain into a Hashtable with the same
     * name/domainName/objectGUID keys that getWGObjectList and getWGUsersList produce. objectGUID
     * is always empty. Order follows the key iteration of the returned Hashtable.
     */
    public static List getBranchOfficeList(String domainName) throws SyMException {
        List branchList = new ArrayList();
        Hashtable branchDomainHash = WANUtil.getInstance().getBranchDomainHash(domainName);
        logger.log(Level.FINEST, "branchDomainHash length : " + branchDomainHash.size());
        Set set = branchDomainHash.keySet();
        Iterator itr = set.iterator();
        while (itr.hasNext()) {
            Properties branchProp = (Properties) branchDomainHash.get(itr.next());
            String domainNBName = (String) branchProp.get("DOMAIN_NETBIOS_NAME");
            String name = (String) branchProp.get("BRANCH_OFFICE_NAME");
            String objectGUID = "";
            Hashtable h = new Hashtable();
            h.put("name", name);
            h.put("domainName", domainNBName);
            h.put("objectGUID", objectGUID);
            branchList.add(h);
        }
        logger.log(Level.FINEST, "branchList : " + branchList);
        return branchList;
    }

    /**
     * Adds the real managed domains to the given map, each marked as "domain" or "workgroup".
     *
     * @return the updated map
     */
    public static TreeMap getSOMEnvObject(TreeMap somEnvObject) {
        List somobject;
        try {
            // On SyMException the caller's map comes back unchanged apart from whatever it already
            // held.
            somobject = SoMHandler.getInstance().getRealManagedDomains();
            somEnvObject = getSoMEnvObject(somEnvObject, somobject);
        } catch (SyMException ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception while getting som workgroups.. ", ex);
        }
        logger.log(java.util.logging.Level.FINEST, "SOM Environment Hash Constructed: " + somEnvObject);
        return somEnvObject;
    }

    /**
     * Writes DOMAIN_NETBIOS_NAME → "domain" or "workgroup" into the TreeMap, so keys end up in
     * natural String order. Each DOMAIN_NETBIOS_NAME must be non-null for TreeMap, and each
     * IS_AD_DOMAIN a non-null Boolean for booleanValue().
     */
    public static TreeMap getSoMEnvObject(TreeMap somEnvObject, List somobject) {
        logger.log(java.util.logging.Level.FINEST, "SOM Object list length : " + somobject.size());
        for (int i = 0; i < somobject.size(); i++) {
            Properties somProps = (Properties) somobject.get(i);
            boolean isADDomain = ((Boolean) somProps.get("IS_AD_DOMAIN")).booleanValue();
            if (isADDomain) {
                somEnvObject.put((String) somProps.get("DOMAIN_NETBIOS_NAME"), "domain");
            } else {
                somEnvObject.put((String) somProps.get("DOMAIN_NETBIOS_NAME"), "workgroup");
            }
        }
        logger.log(java.util.logging.Level.FINEST, "SOM Environment Hash Constructed: " + somEnvObject);
        return somEnvObject;
    }

    public static TreeMap getSoMEnvObjectForComputersInSoM(TreeMap somEnvObject) {
        // Only domains that have computers added to SoM
        List somobject = SoMHandler.getInstance().getDomainsHavingComputersInSoM();
        // Shares getSoMEnvObject with getSOMEnvObject and differs only in which domain list it
        // starts from.
        somEnvObject = getSoMEnvObject(somEnvObject, somobject);
        logger.log(java.util.logging.Level.FINEST, "SOM Environment Hash Constructed: " + somEnvObject);
        return somEnvObject;
    }

    /**
     * Lists Resource rows whose NAME equals the given value, read through getWGObjectList. Query
     * and SQL errors are logged and give an empty list.
     */
    public static List getThisWorkGroupList(String workgroup) throws SyMException {
        boolean isADDomain = false;
        List workGroupList = new ArrayList();
        try {
            Long start = System.currentTimeMillis();
            SelectQuery workgroupQuery = getResourceSelectQuery(NAME_CRITERIA, workgroup);
            workGroupList = getWGObjectList(workgroupQuery, isADDomain);
            logger.log(Level.INFO, "Time in getThisWorkGroupList : " + (System.currentTimeMillis() - start));
        } catch (DataAccessException ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception while getting workgroup as list.. ", ex);
        } catch (SQLException ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception while fetching WGObjectList.. ", ex);
        }
        return workGroupList;
    }

    /**
     * Passes a null branch office and an empty group id list, so getSOMComputerSelectQuery adds
     * neither the branch nor the custom-group join.
     */
    public static List getSOMComputersList(String name, Long customerId,
            int platFormID,Long loginId) throws SyMException {
        Long branchOfficeId = null;
        ArrayList cgidList = new ArrayList();
        return getSOMComputersList(name, customerId, branchOfficeId, platFormID,loginId,cgidList);
    }

    /**
     * Lists managed computers matching the given filters, each as a name/domainName/objectGUID
     * Hashtable plus fullName where known. Failures while building or running the query are logged
     * and give an empty list.
     */
    public static List getSOMComputersList(String name, Long customerId, Long branchOfficeId,
            int platFormID, Long loginId,ArrayList cgidList) throws SyMException {
        boolean isADDomain = SoMHandler.getInstance().isADDomain(name, customerId);
        List workGroupList = new ArrayList();
        try {
            Long start = System.currentTimeMillis();
            SelectQuery selectQuery = getSOMComputerSelectQuery(name, customerId, branchOfficeId, platFormID,loginId,cgidList);
            workGroupList = getWGObjectList(selectQuery, isADDomain);
            logger.log(Level.INFO, "Time in getSOMComputersList : " + (System.currentTimeMillis() - start));
        } catch (DataAccessException ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception while SOM computers.. ", ex);
        } catch (SQLException ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception while fetching WGObjectList.. ", ex);
        }
        return workGroupList;
    }

    /**
     * Runs the given query and builds a list of name, domainName, objectGUID and
     * (if present) fullName entries from its rows.
     *
     * @param selectQuery
     * @param isADDomain
     * @return
     * @throws com.me.devicemanagement.framework.server.exception.SyMException
     * @throws java.sql.SQLException
     */
    private static List getWGObjectList(SelectQuery selectQuery, boolean isADDomain) throws SyMException, SQLException {
        Connection connection = null;
        DataSet dataSet = null;
        logger.log(java.util.logging.Level.INFO, "Inside getWGObjectList method,..");
        List workGroupList = new ArrayList();
        try {
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(selectQuery, connection);
            // Values are read by column name, so the query must select NAME, DOMAIN_NETBIOS_NAME
            // and FULL_NAME. getSOMQuery selects them explicitly; getResourceSelectQuery selects
            // all columns.
            while (dataSet.next()) {
                Hashtable h = new Hashtable();
                String computerName = (String) dataSet.getValue("NAME");
                h.put("name", computerName);

                String domainName = (String) dataSet.getValue("DOMAIN_NETBIOS_NAME");
                h.put("domainName", domainName);

                String objectGUID = "";
                h.put("objectGUID", objectGUID);

                String fullName = (String) dataSet.getValue("FULL_NAME");
                // fullName is left out when FULL_NAME is null, empty or the placeholder "--", so
                // callers must allow for its absence.
                if (fullName != null && !fullName.equals("") && !fullName.equals("--")) {
                    h.put("fullName", fullName);
                }
                workGroupList.add(h);
            }
            dataSet.close();
        } catch (Exception ex) {
            // Only the message is logged. Rows collected before the failure are still returned.
            logger.log(java.util.logging.Level.WARNING, "Exception occured while getting object list", ex.getMessage());
        } finally {
            if (connection != null) {
                connection.close();
            }
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return workGroupList;
    }

    /**
     * Starts from getSOMQuery, always filtered to MANAGED_STATUS equal to
     * StatusConstants.MANAGED_BY_DC, and ANDs one criterion per supplied filter. Joins are added
     * to the query as each filter needs them, and the combined criteria are set once at the end.
     * Name CORP and customer 1, with no branch, platform -1, no groups and the
     * All_Managed_Computer role, gives MANAGED_STATUS AND DOMAIN_NETBIOS_NAME=CORP AND
     * CUSTOMER_ID=1.
     */
    private static SelectQuery getSOMComputerSelectQuery(String name, Long customerId,
            Long branchOfficeId, int platFormID, Long loginID,ArrayList cgidList) throws DataAccessException {
        SelectQuery query = getSOMQuery();
        Criteria criteria = getCriteria(MANAGED_STATUS_CRITERIA, null);
        Criteria crit1 = null;
        // Both a null name and the literal text "null" skip the namespace filter.
        if (name != null && !name.equals("null")) {
            crit1 = getCriteria(NAMESPACE_CRITERIA, name);
            criteria = criteria.and(crit1);
        }
        // Per-user resource mapping applies only when the user lacks the All_Managed_Computer role
        // and no branch office is given. A branch office filter takes its place.
        if (!DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer") && branchOfficeId == null) {
            query.addJoin(new Join("ManagedComputer", "UserResourceMapping",
            new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(new Column("UserResourceMapping", "LOGIN_ID"));
            query.addSelectColumn(new Column("UserResourceMapping", "RESOURCE_ID"));
            Criteria userCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
            criteria = criteria.and(userCriteria);
        }
        if (customerId != null) {
            crit1 = getCriteria(CUSTOMER_ID_CRITRIA, customerId.toString());
            criteria = criteria.and(crit1);
        }
        if (branchOfficeId != null) {
            query = updateQueryWithBranchOfficeQuery(query);
            query.addSelectColumn(new Column("BranchMemberResourceRel", "BRANCH_OFFICE_ID"));
            query.addSelectColumn(new Column("BranchMemberResourceRel", "RESOURCE_ID"));
            crit1 = getCriteria(BRANCH_OFFICE_ID_CRITRIA, branchOfficeId.toString());
            criteria = criteria.and(crit1);
        }
       
        // cgidList must be non-null; an empty list adds no group join or filter.
        if (!cgidList.isEmpty()) {
            query = updateQueryWithCGQuery(query);
            query.addSelectColumn(new Column("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
            query.addSelectColumn(new Column("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
            crit1 = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgidList.toArray(), QueryConstants.IN);
            criteria = criteria.and(crit1);
        }
        
        // -1 means no platform filter; any other value goes through getCriteria, which expands 5
        // into two platforms.
        if (platFormID != -1) {
            query = updateQueryWithComputerQuery(query);
            query.addSelectColumn(new Column("Computer", "RESOURCE_ID"));
            query.addSelectColumn(new Column("Computer", "OS_NAME"));
            crit1 = getCriteria(COMPUTER_PLATFORM_CRITERIA, platFormID + "");
            criteria = criteria.and(crit1);
        }
        query.setCriteria(criteria);
        logger.log(java.util.logging.Level.FINEST, "Inside getSOMComputerSelectQuery method name : " + name + " , query : \n" + query);
        return query;
    }

    /**
     * Joins Computer so the OS_PLATFORM criterion from getCriteria has a table to refer to.
     */
    private static SelectQuery updateQueryWithComputerQuery(SelectQuery query) {
        query.addJoin(new Join("Resource", "Computer",
                new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        return query;
    }

    /**
     * Joins Resource to itself under the alias cgres, then joins CustomGroupMemberRel on
     * MEMBER_RESOURCE_ID. A GROUP_RESOURCE_ID IN filter then keeps only resources that are members
     * of those groups.
     */
    private static SelectQuery updateQueryWithCGQuery(SelectQuery query) {
        query.addJoin(new Join("Resource", "Resource",
                new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, "Resource", "cgres", Join.INNER_JOIN));
        query.addJoin(new Join("cgres", "CustomGroupMemberRel",
                new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, "cgres", "CustomGroupMemberRel", Join.INNER_JOIN));
        return query;
    }

    /**
     * Builds and runs one query for computers: Resource inner-joined with ManagedComputer, limited
     * to RESOURCE_TYPE 1 and the selector criterion. Computer is joined only when a platform is
     * given. The custom-group join is added only when cgname resolves to at least one group id.
     */
    private static DataObject getComputerDO(int critConstant, String value,
            Integer platFormID, String cgname) throws DataAccessException {
        DataObject resourceDO = null;
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));

        query.addJoin(new Join("Resource", "ManagedComputer",
                new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
                Join.INNER_JOIN));
        Criteria platFormCrit = null;
        Criteria cgCriteria = null;
        if (platFormID != null) {
            query.addJoin(new Join("Resource", "Computer",
                    new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
                    Join.INNER_JOIN));
            platFormCrit = getCriteria(COMPUTER_PLATFORM_CRITERIA,
                    platFormID.toString());

        }

        // All columns are selected, so the DataObject carries both Resource and ManagedComputer
        // rows for the getRow lookups in getComputerValidation.
        query.addSelectColumn(new Column(null, "*"));
        Criteria criteria = getCriteria(critConstant, value);
        criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), Integer.valueOf(1), QueryConstants.EQUAL));
        if (platFormCrit != null) {
            criteria = criteria.and(platFormCrit);
        }
        if (cgname != null) {
            ResourceBrowserAction resbrowaction = new ResourceBrowserAction();
            ArrayList cgidList = resbrowaction.getCustomgroupID(cgname);
            // A cgname that resolves to no group ids adds no filter, so the result is not narrowed
            // by group at all.
            if (!cgidList.isEmpty()) {
                query = updateQueryWithCGQuery(query);
                cgCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgidList.toArray(), QueryConstants.IN);
            }
        }
        if (cgCriteria != null) {
            criteria = criteria.and(cgCriteria);
        }
        query.setCriteria(criteria);
        resourceDO = SyMUtil.getPersistence().get(query);
        logger.log(java.util.logging.Level.FINE, "Inside getComputerDO method, value : " + value + " Dataobject : \n--------------" + resourceDO);
        return resourceDO;
    }

    /**
     * Only builds the query; the caller runs it, through getWGObjectList in getThisWorkGroupList.
     */
    private static SelectQuery getResourceSelectQuery(int critConstant, String value) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));

        query.addSelectColumn(new Column(null, "*"));
        Criteria criteria = getCriteria(critConstant, value);
        query.setCriteria(criteria);
        logger.log(java.util.logging.Level.FINEST, "Inside getResourceSelectQuery method, value : " + value + " SelectQuery : \n--------------" + query);
        return query;
    }

    /**
     * Same as getComputerDO without the ManagedComputer join and the RESOURCE_TYPE filter, so it
     * returns any Resource row matching the selector.
     */
    private static DataObject getResourceDO(int critConstant, String value,
            Integer platFormID, String cgname) throws DataAccessException {
        DataObject resourceDO = null;
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        Criteria platFormCrit = null;
        Criteria cgCriteria = null;
        if (platFormID != null) {
            query.addJoin(new Join("Resource", "Computer",
                    new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
                    Join.INNER_JOIN));
            platFormCrit = getCriteria(COMPUTER_PLATFORM_CRITERIA,
                    platFormID.toString());

        }

        query.addSelectColumn(new Column(null, "*"));
        Criteria criteria = getCriteria(critConstant, value);
        if (platFormCrit != null) {
            criteria = criteria.and(platFormCrit);
        }
        if (cgname != null) {
            ResourceBrowserAction resbrowaction = new ResourceBrowserAction();
            ArrayList cgidList = resbrowaction.getCustomgroupID(cgname);
            if (!cgidList.isEmpty()) {
                query = updateQueryWithCGQuery(query);
                cgCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgidList.toArray(), QueryConstants.IN);
            }
        }
        if (cgCriteria != null) {
            criteria = criteria.and(cgCriteria);
        }
        query.setCriteria(criteria);
        resourceDO = SyMUtil.getPersistence().get(query);
        logger.log(java.util.logging.Level.FINEST, "Inside getResourceDO method, value : " + value + " Dataobject : \n--------------" + resourceDO);
        return resourceDO;
    }

    /**
     * Fetches the custom groups of the given namespace and the criteria groups,
     * restricted to computer or user groups when a config type is given.
     */
    private static DataObject getCustomGrResourceDO(String value, String configType) throws DataAccessException {
        DataObject resourceDO = null;
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addSelectColumn(new Column("Resource", "*"));
        query.addSelectColumn(new Column("CustomGroup", "*"));
        query.addJoin(new Join("Resource", "CustomGroup",
                new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
                Join.INNER_JOIN));
        Criteria criteria = new Criteria(Column.getColumn("Resource",
                "DOMAIN_NETBIOS_NAME"), value, QueryConstants.EQUAL, false);
        Criteria criGroup = new Criteria(Column.getColumn("Resource",
                "DOMAIN_NETBIOS_NAME"), "CRITERIA_GROUP", QueryConstants.EQUAL, false);
        // The namespace and CRITERIA_GROUP matches are ORed first, so the GROUP_TYPE filter added
        // below applies to both.
        criteria = criteria.or(criGroup);
        // Only the exact strings "Computer" and "User" add a type filter; any other config type
        // behaves like null.
        if (configType != null && configType.equals("Computer")) {
            criteria = criteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), Integer.valueOf(CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER), QueryConstants.EQUAL, false));
        } else if (configType != null && configType.equals("User")) {
            criteria = criteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), Integer.valueOf(CustomGroupDetails.CUSTOM_GROUP_TYPE_USER), QueryConstants.EQUAL, false));
        }
        query.setCriteria(criteria);
        resourceDO = SyMUtil.getPersistence().get(query);
        logger.log(java.util.logging.Level.FINEST, "Inside getResourceDO method, value : " + value + " Dataobject : \n-configType-" + configType + "-->" + resourceDO);
        return resourceDO;
    }

    /**
     * Base query for computer listings: Resource inner-joined with ManagedComputer. It selects the
     * columns getWGObjectList reads and the MANAGED_STATUS column used by the fixed filter.
     */
    private static SelectQuery getSOMQuery() {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
        query.addSelectColumn(new Column("Resource", "NAME"));
        query.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
        query.addSelectColumn(new Column("Resource", "CUSTOMER_ID"));

        query.addSelectColumn(new Column("ManagedComputer", "RESOURCE_ID"));
        query.addSelectColumn(new Column("ManagedComputer", "MANAGED_STATUS"));
        query.addSelectColumn(new Column("ManagedComputer", "FULL_NAME"));

        query.addJoin(new Join("Resource", "ManagedComputer",
                new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
                Join.INNER_JOIN));
        return query;
    }

    /**
     * Joins BranchMemberResourceRel so the BRANCH_OFFICE_ID_CRITRIA criterion can refer to it.
     */
    private static SelectQuery updateQueryWithBranchOfficeQuery(SelectQuery query) {
        query.addJoin(new Join("Resource", "BranchMemberResourceRel",
                new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
                Join.INNER_JOIN));
        return query;
    }

    /**
     * Maps a selector code to a single Criteria. MANAGED_STATUS_CRITERIA ignores value. The id
     * selectors compare against value as the String passed in. An unknown code returns null, which
     * the callers' and() chains do not accept.
     */
    private static Criteria getCriteria(int constant, String value) {
        Criteria criteria = null;
        switch (constant) {
            case MANAGED_STATUS_CRITERIA: {
                criteria = new Criteria(Column.getColumn("ManagedComputer",
                        "MANAGED_STATUS"), Integer.valueOf(StatusConstants.MANAGED_BY_DC),
                        QueryConstants.EQUAL);
                break;
            }
            case NAMESPACE_CRITERIA: {
                criteria = new Criteria(Column.getColumn("Resource",
                        "DOMAIN_NETBIOS_NAME"), value, QueryConstants.EQUAL,
                        false);
                break;
            }
            case NAME_CRITERIA: {
                criteria = new Criteria(Column.getColumn("Resource", "NAME"),
                        value, QueryConstants.EQUAL, false);
                break;
            }
            case RESOURCE_ID_CRITRIA: {
                criteria = new Criteria(Column.getColumn("Resource",
                        "RESOURCE_ID"), value, QueryConstants.EQUAL);
                break;
            }
            case CUSTOMER_ID_CRITRIA: {
                criteria = new Criteria(Column.getColumn("Resource",
                        "CUSTOMER_ID"), value, QueryConstants.EQUAL);
                break;
            }
            case BRANCH_OFFICE_ID_CRITRIA: {
                criteria = new Criteria(Column.getColumn("BranchMemberResourceRel",
                        "BRANCH_OFFICE_ID"), value, QueryConstants.EQUAL);
                break;
            }
            case COMPUTER_PLATFORM_CRITERIA: {
                // Integer.valueOf throws NumberFormatException for non-numeric text, so the
                // platform value must be a decimal integer. For "5", the single-value criterion
                // built here is discarded and replaced by the OR of 1 and 2.
                criteria = new Criteria(Column.getColumn("Computer",
                        "OS_PLATFORM"), Integer.valueOf(value), QueryConstants.EQUAL);
                // Platform 5 matches both platform 1 and platform 2
                if (value.equalsIgnoreCase("5")) {
                    criteria = new Criteria(Column.getColumn("Computer",
                            "OS_PLATFORM"), Integer.valueOf(1), QueryConstants.EQUAL);
                    criteria = criteria.or(new Criteria(Column.getColumn("Computer",
                            "OS_PLATFORM"), Integer.valueOf(2), QueryConstants.EQUAL));
                }

                break;
            }
            default: {
                break;
            }
        }
        return criteria;

    }

    /**
     * Builds a new list holding "name" and "objectGUID" on every call.
     */
    private static ArrayList getAttributesList() {
        ArrayList attributeList = new ArrayList();
        attributeList.add("name");
        attributeList.add("objectGUID");
        return attributeList;
    }

    /**
     * *
     * Used for WG users to convert comma separated values to list
     *
     * @param csvStr
     * @return List of CSV strings.
     */
    public static ArrayList getCommaSeparatedValues(String csvStr) {
        InputStreamReader is = null;
        BufferedReader br = null;
        ArrayList result = null;
        try {
            // getBytes and InputStreamReader both use the platform default charset, so the text
            // reaches the CSV parser unchanged.
            byte[] csvArr = csvStr.getBytes();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(csvArr);
            is = new InputStreamReader(byteArrayInputStream);
            br = new BufferedReader(is);
            CSVReader csvReader = new CSVReader(br);
            // Only the first record is used; text after the first line break is parsed but
            // ignored. Input that yields no record fails on get(0), is logged, and the method
            // returns null.
            List cvsLis = csvReader.readAll();
            String[] firstRow = (String[]) cvsLis.get(0);
            logger.log(java.util.logging.Level.INFO, "firstRow  : " + Arrays.toString(firstRow));
            List l = Arrays.asList(firstRow);
            // Copies into an ArrayList because Arrays.asList gives a fixed-size view backed by the
            // parsed array.
            result = new ArrayList(l);
            logger.log(java.util.logging.Level.INFO, "result : " + result);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in getCommaSeparatedValues : ", ex);
        } finally {
            try {
                // Closing the reader also closes the byte stream beneath it; a failure here is
                // only logged.
                is.close();
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while closing the input stream : ", ex);
            }
        }
        return result;
    }
        
      /**
       * Lists resources of the given domain that appear as users in UserComputerMappingRel, sorted
       * by NAME ascending, as name/domainName/objectGUID Hashtables. A null or blank domain
       * returns an empty list without querying.
       */
      public static List getWGUsersList(String envValue) {
        List wgUserList = new ArrayList();
        try{
            if(envValue != null && !envValue.trim().equals("")){
                SelectQuery query = new SelectQueryImpl(com.adventnet.ds.query.Table.getTable("Resource"));
                query.addSelectColumn(new Column("UserComputerMappingRel", "COMPUTER_RESOURCE_ID"));
                query.addSelectColumn(new Column("UserComputerMappingRel", "USER_RESOURCE_ID"));
                query.addSelectColumn(new Column("Resource", "*"));
                query.addSortColumn(new SortColumn("Resource","NAME",true));
                // The inner join on USER_RESOURCE_ID keeps only resources that have at least one
                // user-to-computer mapping.
                query.addJoin(new Join("Resource", "UserComputerMappingRel", new String[]{"RESOURCE_ID"}, new String[]{"USER_RESOURCE_ID"}, Join.INNER_JOIN));
                query.setCriteria(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), envValue, QueryConstants.EQUAL, false));
                DataObject dobj = SyMUtil.getPersistence().get(query);
                if (!dobj.isEmpty()) {
                    Iterator rscRows = dobj.getRows("Resource");
                    while (rscRows.hasNext()) {
                        Row rscRow = (Row) rscRows.next();
                        Hashtable h = new Hashtable();
                        h.put("name", rscRow.get("NAME"));
                        h.put("domainName", rscRow.get("DOMAIN_NETBIOS_NAME"));
                        h.put("objectGUID", "");
                        wgUserList.add(h);
                    }
                }
            }
        }catch(Exception ex){
            // Any failure is logged with the domain value, and whatever was collected so far is
            // returned.
            logger.log(java.util.logging.Level.WARNING, "Exception while get userlist for this workgroup:" + envValue, ex);
        }
        return wgUserList;
    }
}
