/*
 * Serves Active Directory objects from database tables rather than from a live directory,
 * implementing DCADAccessAPI through a lazily created shared instance. Lookups join the Container
 * table to ContainerADObjectRel and scope them by domain NetBIOS name and resource type, and by
 * customer when a current customer ID is set. Requested LDAP-style attribute names such as
 * objectGUID or dNSHostName become table columns through getObjectColumns. Each result row is
 * mapped back into Properties through getAttributeNameFromColumn, so these two methods must stay
 * in step. Subtree reads first try one recursive SQL statement built from a stored template. If
 * that fails, they record the failure in SoMParams and walk the containers level by level in Java.
 */
package com.adventnet.sym.server.ldap;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.factory.DCADAccessAPI;
import com.adventnet.sym.winaccess.ADAccessUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.sql.SQLProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ADDBProvider implements DCADAccessAPI {

    /**
     * Logger named SoMLogger, used by every method for both progress and error messages.
     */
    Logger somLogger = Logger.getLogger("SoMLogger");
    /**
     * Stays null until the first getInstance call creates it.
     */
    private static ADDBProvider adDBProvider = null;
    private static String sourceClass = "ADDBProvider";

    /**
     * Returns the shared instance, constructing it the first time this is called.
     */
    public static ADDBProvider getInstance() {
        if (adDBProvider == null) {
            adDBProvider = new ADDBProvider();
        }
        return adDBProvider;
    }

    @Override
    public List getADObjects(final String netbiosName, final int resType, final String containerGUID, final List lisAttributes, final boolean isExcludeSubTree) throws com.me.devicemanagement.framework.server.exception.SyMException {
        // Maps the boolean to the levels of the int overload: true excludes the subtree and gives
        // level 1 (direct children only), while false gives level 2 (the whole subtree).
        int nSearchLevel = 1;
        if (!isExcludeSubTree) {
            nSearchLevel = 2;
        }
        return getADObjects(netbiosName, resType, containerGUID, lisAttributes, nSearchLevel);
    }

    @Override
    public List getADObjects(final String netbiosName, final int resType, final String containerGUID, final List lisAttributes, final int nSearchLevel) throws com.me.devicemanagement.framework.server.exception.SyMException {
        List<Properties> adObjects = new LinkedList<Properties>();
        // Level 1 reads only objects directly inside the container, and levels 2 and 3 both take
        // the recursive path. Any other level matches no case and returns the empty list.
        switch (nSearchLevel) {
            case 1: // One Level of Search
                SelectQuery selectQuery = getImmediateChildObjQuery(netbiosName, resType, containerGUID);
                // Adds the columns for the requested attributes on top of the key columns from
                // getADObjectQuery. Attribute names it does not recognise add nothing.
                List<Column> objectColumns = getObjectColumns(lisAttributes);
                selectQuery.addSelectColumns(objectColumns);
                
                try {
                DataObject dataObject = SyMUtil.getPersistenceLite().get(selectQuery);
                final Iterator containerObjItr = dataObject.getRows("ContainerADObjectRel");
                while (containerObjItr.hasNext()) {
                    Row adObjRow = (Row) containerObjItr.next();
                    Properties attrValueProps = getAttributeValuesFromRow(adObjRow);
                    // Each object is tagged with the resource type that was asked for, as a
                    // string: resType 2 gives type="2".
                    attrValueProps.setProperty("type", String.valueOf(resType));
                    adObjects.add(attrValueProps);
                }
                } catch (DataAccessException ex) {
                    // Persistence failures are wrapped in SyMException with code 1001, the code
                    // used throughout this class.
                    throw new SyMException(1001, "Exception in getting the child AD Objects..", ex);
                }
                break;
            case 2: // Subtree
            case 3:
                adObjects = getChildObjectByRecursion(netbiosName, resType, containerGUID, lisAttributes);
                break;
        }
        return adObjects;
    }

    @Override
    public boolean isValidADObjectName(final String arg_netBIOSName, final String strADObjectName, final int nResType) throws SyMException {
        // Matches the object name exactly, within the domain, type and customer scope that
        // getADObjectQuery sets.
        Criteria resNameCri = new Criteria(Column.getColumn("ContainerADObjectRel", "NAME"), strADObjectName, QueryConstants.EQUAL, false);
        SelectQuery selectQuery = getADObjectQuery(arg_netBIOSName, nResType, resNameCri);
        try {
            DataObject adObjectDO = SyMUtil.getPersistenceLite().get(selectQuery);
            // Returns true when at least one row matches, so several objects sharing the name
            // still give true.
            if (adObjectDO == null || adObjectDO.isEmpty()) {
                return false;
            }
            Row objectRow = adObjectDO.getRow("ContainerADObjectRel");
            return objectRow != null;
        } catch (DataAccessException ex) {
            throw new SyMException(1001, "Exception in valid AD Object Name..", ex);
        }
    }

    @Override
    public Properties getThisADObjectByName(final String arg_netBIOSName, final String strADObjectName, final int nResType, final List lisAttributes) throws SyMException {
        // Delegates to the shared lookup and matches on the NAME column.
        return getThisADObject(arg_netBIOSName, strADObjectName, nResType, lisAttributes, SearchType.NAME);
    }

    @Override
    public String getDomainGUID(final String domainName, final Long customerID) throws SyMException {
        // The customer's domain info is consulted first. A GUID of "--" there counts as unknown,
        // so the lookup falls back to the Container table.
        Properties domainProps = SoMHandler.getInstance().getDomainInfoForCustomer(domainName, customerID);
        if (domainProps != null) {
            String domainGUID = domainProps.getProperty("GUID");
            if (!domainGUID.equals("--")) {
                return domainGUID;
            }
        }
        // Fallback reads the Container rows whose DOMAIN_NETBIOS_NAME and CUSTOMER_ID match. No
        // row gives null, and if several match, the first row's GUID is returned.
        Criteria domainCri = new Criteria(Column.getColumn("Container", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
        Criteria customerCri = new Criteria(Column.getColumn("Container", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        try {
            final DataObject dataObject = SyMUtil.getPersistenceLite().get("Container", domainCri.and(customerCri));
            if (dataObject.isEmpty()) {
                return null;
            }
            return (String) dataObject.getFirstValue("Container", "GUID");
        } catch (DataAccessException ex) {
            somLogger.log(Level.SEVERE, "Exception in getting the domain GUID..", ex);
            // The error is logged here before it is rethrown, while most other methods only wrap
            // it.
            throw new SyMException(1001, ex);
        }
    }

    @Override
    public List searchAndFetchADObject(final String domainName, final Integer nResType, final List attributeList, final String filterChar) throws SyMException {
        List resourceList = new LinkedList();
        // The customer comes from the current context, not from a parameter.
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        // A null filter, or "All" in any case, returns the whole subtree under the domain through
        // getADObjects at level 2.
        if (filterChar == null || filterChar.equalsIgnoreCase("All")) {
            resourceList = getADObjects(domainName, nResType, getDomainGUID(domainName, customerID), attributeList, 2);
        } else {
            try {
                // Filtering happens in Java on the name attribute. "name" is added to a copy of
                // the requested attributes when missing and then removed from each kept result, so
                // the caller's list is untouched and the output holds only what was asked for.
                final List<String> queryAttributes = new ArrayList<String>(attributeList);
                final boolean nameRequested = queryAttributes.contains("name");
                if (!nameRequested) {
                    queryAttributes.add("name");
                }
                // This runs the recursive SQL with no ORDER BY and without the Java fallback that
                // getChildObjectByRecursion uses, so any failure surfaces as SyMException.
                final String sqlString = getAllObjectsSQLString(domainName, nResType, getDomainGUID(domainName, customerID), queryAttributes, null);
                final String filterLower = filterChar.toLowerCase(Locale.ENGLISH);
                for (Properties props : iterateADObjects(sqlString)) {
                    final Object nameValue = props.get("name");
                    // Rows whose name column was null carry no name entry and are skipped.
                    if (nameValue == null) {
                        continue;
                    }
                    final String nameLower = nameValue.toString().toLowerCase(Locale.ENGLISH);
                    // One character means a prefix match and a longer filter means a substring
                    // match, both ignoring case. Filter "a" keeps "Admin" but not "Bart", while
                    // "ar" keeps "Bart".
                    final boolean matches = (filterChar.length() == 1) ? nameLower.startsWith(filterLower) : nameLower.contains(filterLower);
                    if (matches) {
                        if (!nameRequested) {
                            props.remove("name");
                        }
                        resourceList.add(props);
                    }
                }
            } catch (Exception ex) {
                throw new SyMException(1001, "Exception in search and fetch ad object..", ex);
            }
        }
        return resourceList;
    }

    @Override
    public List getADObjectByCharacter(final String domainName, final Integer nResType, final List attributeList, String filterChar) throws SyMException {
        List resourceList = new LinkedList();
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        // ADOBJECT_ID is selected along with the requested attribute columns. It has no attribute
        // mapping, so it never appears in the returned Properties.
        final List<Column> objectColumns = getObjectColumns(attributeList);
        objectColumns.add(new Column("ContainerADObjectRel", "ADOBJECT_ID"));
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("Container"));
            sq.addJoin(new Join("Container", "ContainerADObjectRel", new String[]{"CONTAINER_ID"}, new String[]{"CONTAINER_ID"}, Join.INNER_JOIN));
            Criteria cri = new Criteria(Column.getColumn("Container", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
            cri = cri.and(new Criteria(Column.getColumn("ContainerADObjectRel", "RESOURCE_TYPE"), nResType, QueryConstants.EQUAL));
            cri = cri.and(new Criteria(Column.getColumn("Container", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            if (filterChar != null && !filterChar.equalsIgnoreCase("All")) {
                // Builds a LIKE pattern with * as the wildcard. "a" becomes "a*" (names starting
                // with a) and "dev" becomes "*dev*" (names containing dev), matching the Java
                // rules in searchAndFetchADObject.
                if (filterChar.length() == 1) {
                    filterChar += "*";
                } else {
                    filterChar = "*" + filterChar + "*";
                }
                cri = cri.and(new Criteria(Column.getColumn("ContainerADObjectRel", "NAME"), filterChar, QueryConstants.LIKE, false));
            }
            if (objectColumns != null) {
                sq.addSelectColumns(objectColumns);
            }
            sq.setCriteria(cri);
            // This read goes through getPersistence, while the other reads in this class use
            // getPersistenceLite.
            final DataObject adDO = SyMUtil.getPersistence().get(sq);

            // No match returns the empty list rather than null.
            if (adDO == null || adDO.isEmpty()) {
                return resourceList;
            }
            final Iterator adIterator = adDO.getRows("ContainerADObjectRel");
            while (adIterator.hasNext()) {
                Row adRow = (Row) adIterator.next();
                adRow.getColumns();
                Properties props = getAttributeValuesFromRow(adRow);
                if (props != null) {
                    resourceList.add(props);
                }
            }
        } catch (Exception e) {
            throw new SyMException(1001, "Exception in fetching the AD Objects for char..", e);
        }
        return resourceList;
    }

    /**
     * Walks the container tree in Java one level per query and serves as the fallback for the
     * recursive SQL path. For each of the types 9, 6 and the requested type, it reads the direct
     * children of the container. Rows of the requested type are collected, and every other row is
     * treated as a container and descended into through its GUID.
     */
    public List getAllADComputers(final String netbiosName, final int resType, final String strGUID, final List lisAttributes) throws SyMException {
        List<Properties> compList=new ArrayList<Properties>();
        
        // Types 9 and 6 are read only to find sub-containers to recurse into. With resType also in
        // the array, each visited container costs three queries.
        Integer[] resTypes = {9,6,resType};
        for(Integer nResType : resTypes)
        {
        	SelectQuery selectQuery = getImmediateChildObjQuery(netbiosName, nResType, strGUID);
            List<Column> objectColumns = getObjectColumns(lisAttributes);
            selectQuery.addSelectColumns(objectColumns);
            // RESOURCE_TYPE is needed below to tell collected objects from containers to descend
            // into.
            selectQuery.addSelectColumn(new Column("ContainerADObjectRel", "ADOBJECT_ID"));
            selectQuery.addSelectColumn(new Column("ContainerADObjectRel", "RESOURCE_TYPE"));
            selectQuery.addSelectColumn(new Column("Container", "GUID", "PARENT_GUID"));
            try {
                DataObject dataObject = SyMUtil.getPersistenceLite().get(selectQuery);
                Iterator containerObjItr = dataObject.getRows("ContainerADObjectRel");
                while (containerObjItr.hasNext()) {
                    Row adObjRow = (Row) containerObjItr.next();
                    int dbResType = (Integer) adObjRow.get("RESOURCE_TYPE");
                    // Objects of the requested type get parentGUID from the Container row they
                    // were found under. That row is looked up by CONTAINER_ID inside the same
                    // DataObject.
                    if (dbResType == resType) {
                        Properties attrValueProps = getAttributeValuesFromRow(adObjRow);
                        Row containerRow = dataObject.getRow("Container", new Criteria(Column.getColumn( "Container","CONTAINER_ID" ), (Long)adObjRow.get("CONTAINER_ID"), QueryConstants.EQUAL));
                        String parGuid = (String) containerRow.get("GUID");
                        attrValueProps.put("parentGUID", parGuid);
                        compList.add(attrValueProps);
                    } else {
                        String dbGuid = (String) adObjRow.get("GUID");
                        // The recursion uses the child's GUID as the new parent, and its results
                        // are appended at this point in the list. Depth is limited only by the
                        // depth of the container tree.
                        List props = getAllADComputers(netbiosName, resType, dbGuid, lisAttributes);
                        compList.addAll(props);
                    }
                }
            } catch (DataAccessException ex) {
                throw new SyMException(1001, "Exception in getting the child AD Objects..", ex);
            }
        }
	return compList;
    }



    //Private Utilities
    private Properties getAttributeValuesFromRow(final Row objectRow) {
        Properties props = new Properties();
        // Rows from any other table yield an empty Properties object, never null.
        if (objectRow.getTableName().equals("ContainerADObjectRel")) {
            final List<String> columnNames = objectRow.getColumns();
            for (String columnName : columnNames) {
                Object columnValue = objectRow.get(columnName);
                final String attributeName = getAttributeNameFromColumn(columnName);
                if (columnValue != null && attributeName != null) {
                    // put keeps each value's own type, so a Long stays a Long and callers must not
                    // assume String values. Null values and columns with no attribute name are
                    // left out.
                    props.put(attributeName, columnValue);
                }
            }
        }
        return props;
    }

    private String getAttributeNameFromColumn(String columnName) {
        // Upper-casing makes the match independent of the case the database reports, so "dns_name"
        // maps to dNSHostName.
        columnName = columnName.toUpperCase();
        switch (columnName) {
            case "NAME":
                return "name"; //No I18N
            case "GUID":
                return "objectGUID"; //No I18N
            case "DNS_NAME":
                return "dNSHostName"; //No I18N
            case "OS_NAME":
                return "operatingSystem"; //No I18N
            // PARENT_GUID and PARENT_NAME are aliases given to Container.GUID and Container.NAME.
            // So parentGUID and distinguishedName describe the enclosing container, not the object
            // itself.
            case "PARENT_GUID":
                return "parentGUID"; //No I18N
            case "PARENT_NAME":
                return "distinguishedName"; //No I18N
        }
        // Any other column, such as ADOBJECT_ID or RESOURCE_TYPE, returns null and is dropped by
        // callers.
        return null;
    }

    private List<Column> getObjectColumns(final List<String> lisAttributes) {
        // Works as the inverse of getAttributeNameFromColumn. Attribute names match
        // case-sensitively and unknown ones are skipped, so an empty or unrecognised list yields
        // no columns.
        List<Column> selectColumns = new LinkedList<Column>();
        for (String attributeName : lisAttributes) {
            switch (attributeName) {
                case "objectGUID":
                    selectColumns.add(new Column("ContainerADObjectRel", "GUID")); //No I18N
                    break;
                case "name":
                    selectColumns.add(new Column("ContainerADObjectRel", "NAME")); //No I18N
                    break;
                case "operatingSystem":
                    selectColumns.add(new Column("ContainerADObjectRel", "OS_NAME")); //No I18N
                    break;
                case "dNSHostName":
                    selectColumns.add(new Column("ContainerADObjectRel", "DNS_NAME")); //No I18N
                    break;
                case "distinguishedName":
                    // distinguishedName reads the parent Container's NAME under the alias
                    // PARENT_NAME, which getAttributeNameFromColumn maps back to
                    // distinguishedName.
                    selectColumns.add(new Column("Container", "NAME", "PARENT_NAME")); //No I18N
                    break;
            }
        }
        return selectColumns;
    }

    private SelectQuery getImmediateChildObjQuery(final String netbiosName, final int resType, final String parentGUID) {
        Criteria cri = null;
        // Without a parent GUID, the starting container is the one whose NAME equals the NetBIOS
        // name. Otherwise it is the container with that GUID.
        if (parentGUID == null || parentGUID.isEmpty()) {
            cri = new Criteria(Column.getColumn("Container", "NAME"), netbiosName, QueryConstants.EQUAL, false);
        } else {
            cri = new Criteria(Column.getColumn("Container", "GUID"), parentGUID, QueryConstants.EQUAL, false);
        }
        return getADObjectQuery(netbiosName, resType, cri);
    }

    private SelectQuery getADObjectQuery(final String netbiosName, final int resType, final Criteria paramCri) {
        // Builds the shared base query: Container inner-joined to ContainerADObjectRel, selecting
        // all container columns plus the object keys.
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Container"));
        selectQuery.addSelectColumn(new Column("Container", "*"));
        selectQuery.addSelectColumn(new Column("ContainerADObjectRel", "ADOBJECT_ID"));
        selectQuery.addSelectColumn(new Column("ContainerADObjectRel", "CONTAINER_ID"));
        selectQuery.addJoin(new Join("Container", "ContainerADObjectRel", new String[]{"CONTAINER_ID"}, new String[]{"CONTAINER_ID"}, Join.INNER_JOIN));
        // Domain NetBIOS name and resource type are always applied, and customer only when a
        // current customer ID exists. Any extra criteria are then ANDed on, and a null paramCri
        // adds nothing.
        Criteria cri = new Criteria(Column.getColumn("Container", "DOMAIN_NETBIOS_NAME"), netbiosName, QueryConstants.EQUAL, false);
        cri = cri.and(new Criteria(Column.getColumn("ContainerADObjectRel", "RESOURCE_TYPE"), resType, QueryConstants.EQUAL));
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        if (customerID != null) {
            cri = cri.and(new Criteria(Column.getColumn("Container", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        }
        if (paramCri != null) {
            cri = cri.and(paramCri);
        }
        selectQuery.setCriteria(cri);
        return selectQuery;
    }

    /**
     * <p>
     * Method to fetch all the ad Objects using Recursive SQL method. Falls back
     * to the Java based traversal when the recursive SQL fails.</p>
     *
     * @param netbiosName------>Netbiosname of the Domain
     * @param resType---------->Resource Type of the AD object to be fetched
     * @param containerGUID---->GUID of the O/U to be fetched
     * @param attributeList----->Attrubutes to be fetched
     * @return List<Properties>->List of all objects with all attributes
     * @throws SyMException
     */
    private List<Properties> getChildObjectByRecursion(final String netbiosName, final int resType, final String containerGUID, final List attributeList) throws SyMException {
        try {
            String sqlString = getAllObjectsSQLString(netbiosName, resType, containerGUID, attributeList, null);
	    // Results are sorted by the name column of the generated statement.
	    sqlString += " ORDER BY name asc";
            List<Properties> allObjects = iterateADObjects(sqlString);
            return allObjects;
        } catch (Exception ex) {
            somLogger.log(Level.SEVERE, "Exception Occured when executing the Recursive SQL, calling the Java Based method getallADComputers " + ex); // No I18N
            // Each failure bumps the RECURSIVE_SQL_FAIL counter before the Java traversal runs.
            // The exception is logged and not rethrown.
            addOrUpdateSomParams();
        }
        // Reached only after the recursive SQL has failed, with the attribute list passed through
        // unchanged.
        return getAllADComputers(netbiosName, resType, containerGUID, attributeList);
    }

    /**
     * Counts recursive SQL failures in the SoMParams row named RECURSIVE_SQL_FAIL. The first
     * failure inserts the row with value "1", and later failures parse and increment it, so "3"
     * becomes 4. A DataAccessException is only logged, so a failed count update never blocks the
     * fallback.
     */
    public void addOrUpdateSomParams() {
        try {
            SelectQuery somSq = new SelectQueryImpl(Table.getTable("SoMParams"));
            somSq.addSelectColumn(Column.getColumn(null, "*"));
            somSq.setCriteria(new Criteria(Column.getColumn("SoMParams", "PARAM_NAME"), "RECURSIVE_SQL_FAIL", QueryConstants.EQUAL, false));
            
            DataObject somDO = SyMUtil.getPersistence().get(somSq);
            Row somRow = null;
            
            if(somDO.isEmpty())
            {
                somLogger.log(Level.INFO, "Adding SOMPARAM RECURSIVE_SQL_FAIL with count 1"); // No I18N
                somRow = new Row("SoMParams");
                somRow.set("PARAM_NAME", "RECURSIVE_SQL_FAIL");
                somRow.set("PARAM_VALUE", "1");
                somDO.addRow(somRow);
            }
            else
            {
                somRow = somDO.getFirstRow("SoMParams");
                int exceptionCount = Integer.parseInt((String)somRow.get("PARAM_VALUE"));
                somLogger.log(Level.INFO, "Updating SOMPARAM RECURSIVE_SQL_FAIL with count "+exceptionCount); // No I18N
                somRow.set("PARAM_VALUE", ++exceptionCount);
                somDO.updateRow(somRow);
            }
            
            // A single update call persists either the added row or the changed one.
            SyMUtil.getPersistence().update(somDO);
        } catch (DataAccessException dae) {
            somLogger.log(Level.SEVERE, "Exception Occured while updating SoM parms table about the RECURSIVE_SQL_FAIL param"); // No I18N
        }
    }

    private List<Properties> iterateADObjects(final String sqlString) throws QueryConstructionException, SyMException, SQLException {
        // Runs raw SQL outside the persistence layer. Each row becomes Properties through the same
        // column-to-attribute mapping that getAttributeValuesFromRow uses.
        List<Properties> allObjects = new LinkedList<Properties>();
        final RelationalAPI relAPI = RelationalAPI.getInstance();
        Connection con = null;
        DataSet dataSet = null;
        try {
            con = relAPI.getConnection();
            dataSet = relAPI.executeQuery(sqlString, con);
            // A null DataSet gives an empty list.
            if(dataSet != null )
	    {
            int columnCount = dataSet.getColumnCount();
            int rowCount = 0;
            while (dataSet.next()) {
                java.util.Properties props = new java.util.Properties();
                // DataSet columns are 1-based, so the loop runs from 1 to columnCount inclusive.
                for (int colIndex = 1; colIndex <= columnCount; colIndex++) {
                    String columnName = dataSet.getColumnName(colIndex);
                    Object colValue = dataSet.getValue(colIndex);
                    String attributeName = getAttributeNameFromColumn(columnName);
                    if (attributeName != null && colValue != null) {
                        props.put(attributeName, colValue);
                    }
                }
                // Every row is added, even when none of its columns maps to an attribute, which
                // leaves an empty Properties entry.
                allObjects.add(props);
                rowCount++;
            }
            somLogger.log(Level.INFO, "Number of rows rendered for the is " + rowCount + " list size is " + allObjects.size());
	    }
        } catch (SQLException ex) {
            throw new SyMException(1001, "Exception in executing the query..", ex);
        } finally {
            // The DataSet is closed before the connection it was read from, on both the success
            // and the failure path.
            if (dataSet != null) {
                dataSet.close();
            }
            if (con != null) {
                con.close();
            }
        }
        return allObjects;
    }

    private String getAllObjectsSQLString(final String netbiosName, final int resType, final String contianerGUID, final List attributeList, final List<String> criteriaList) throws Exception {
        List<Column> objectColumns = getObjectColumns(attributeList);
        SelectQuery nonRecurseTerm = getBaseRecurseQuery(objectColumns);
        // The recursive term is cloned before any criteria are set. It keeps only the columns and
        // join, while the starting filters below apply to the non-recursive term alone.
        SelectQuery recurseTerm = (SelectQuery) nonRecurseTerm.clone();
        Criteria cri = new Criteria(Column.getColumn("Container", "DOMAIN_NETBIOS_NAME"), netbiosName, QueryConstants.EQUAL, false);
        // A container GUID narrows the starting set to that container. Without one, the start is
        // every container in the domain that passes the customer filter.
        if (contianerGUID != null && !contianerGUID.isEmpty()) {
            cri = cri.and(new Criteria(Column.getColumn("Container", "GUID"), contianerGUID, QueryConstants.EQUAL, false));
        }
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        if (customerID != null) {
            cri = cri.and(new Criteria(Column.getColumn("Container", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        }

        nonRecurseTerm.setCriteria(cri);
        final String nonRecurseSql = RelationalAPI.getInstance().getSelectSQL(nonRecurseTerm);
        // Both terms are rendered to SQL text by RelationalAPI and later substituted into the
        // stored template.
        final String recurseSql = RelationalAPI.getInstance().getSelectSQL(recurseTerm);

        final Properties variableProps = new Properties();
        /**
         * This property is to avoid unnecessary replacements of quotes in the
         * Query. "$" is special character in Java.util.Matcher class.
         */
        variableProps.setProperty("isReplaceQuote", String.valueOf(Boolean.FALSE)); // No I18N
        // Each key is a placeholder that is replaced in the template fetched below.
        variableProps.setProperty("${NONRECURQUERY}", nonRecurseSql); // No I18N
        variableProps.setProperty("${RECURQUERY}", recurseSql); // No I18N

        // Criteria strings are appended raw with no separator, so each must carry its own leading
        // operator. For example, resType 3 with " AND NAME='x'" gives "RESOURCE_TYPE=3 AND
        // NAME='x'". Both callers here pass null.
        StringBuilder baseCriteria = new StringBuilder("RESOURCE_TYPE=" + resType); //No I18N
        if (criteriaList != null) {
            for (final String criteria : criteriaList) {
                baseCriteria.append(criteria);
            }
        }

        variableProps.setProperty("${SCRITERIA}", baseCriteria.toString()); // No I18N

        // Template 8002 is read through SQLProvider, with its placeholders filled from
        // variableProps.
        final String sqlString = SQLProvider.getInstance().getSQLString(8002, variableProps);

        somLogger.log(Level.INFO, "Going to execute the Common Table Expression:\n" + sqlString); // No I18N
        return sqlString;
    }

    private SelectQuery getBaseRecurseQuery(final List<Column> objectColumns) {

        // Both terms of the recursive statement start from this query: ContainerADObjectRel
        // inner-joined to Container, selecting the object, container and customer keys.
        final SelectQuery baseQuery = new SelectQueryImpl(Table.getTable("ContainerADObjectRel"));
        //All columns for the AD object
        baseQuery.addSelectColumn(new Column("ContainerADObjectRel", "ADOBJECT_ID")); // No I18N
        baseQuery.addSelectColumn(new Column("Container", "CONTAINER_ID")); // No I18N
        baseQuery.addSelectColumn(new Column("Container", "CUSTOMER_ID")); // No I18N

        final Join containerJoin = new Join("ContainerADObjectRel", "Container", new String[]{"CONTAINER_ID"}, new String[]{"CONTAINER_ID"}, Join.INNER_JOIN);
        baseQuery.addJoin(containerJoin);

        // The container's GUID is exposed as PARENT_GUID, which the result mapping turns into
        // parentGUID.
        final Column parentGUIDCol = new Column("Container", "GUID", "PARENT_GUID"); // No I18N
        baseQuery.addSelectColumn(parentGUIDCol);

        baseQuery.addSelectColumns(objectColumns);
        //Resource Type column is mandatory because it is used to retireve the ad object based on the 
        //resource type in the main criteria.
        final Column resTypeCol = new Column("ContainerADObjectRel", "RESOURCE_TYPE"); // No I18N
        // contains relies on Column equality, so RESOURCE_TYPE is not added a second time when
        // already selected.
        if (!objectColumns.contains(resTypeCol)) {
            baseQuery.addSelectColumn(resTypeCol);
        }
        return baseQuery;
    }
    
    @Override
    public List getGroupMemberDetails(final String netBIOSName, final String groupName, final int nResourceType, final Long customerId) throws Exception {

        // A null domain or group name, or a resource type other than 2, 1 or 111, is logged and
        // then rejected with a plain Exception.
        if(netBIOSName == null)
        {
            somLogger.log(Level.SEVERE, "Domain Netbios name can't be null"); // No I18N
            throw new Exception("Domain Netbios name is null while getting group members...");
        }
        if(groupName == null)
        {
            somLogger.log(Level.SEVERE, "Group name can't be null"); // No I18N
            throw new Exception("Group name is null while getting group members...");
        }
        List ALLOWED_RESOURCE_TYPE = Arrays.asList( new Integer[] {2, 1, 111});
        if(!ALLOWED_RESOURCE_TYPE.contains(nResourceType)){
            somLogger.log(Level.SEVERE, "Group members details cannot be fetched for given resource type : " + nResourceType); // No I18N
            throw new Exception("Group members details cannot be fetched for given resource type : " + nResourceType);
        }


        List<Properties> groupMembers = new LinkedList<Properties>();

        Integer[] resourceTypes;
        // 111 expands to both types 1 and 2, while 1 or 2 on its own reads just that type.
        if(nResourceType == 111){
            resourceTypes = new Integer[]{1, 2};
        }else{
            resourceTypes = new Integer[]{nResourceType};
        }

        // The group is matched on its exact NAME within the customer and domain passed to
        // ADTreeHandler. If several match, only the first row's ADOBJECT_ID is used.
        Criteria criteria = new Criteria(
                Column.getColumn("ContainerADObjectRel", "NAME"), 
                groupName, 
                QueryConstants.EQUAL);
        DataObject groupDO = new ADTreeHandler().getADObjectRelDO(customerId, netBIOSName, criteria);
        if(groupDO == null || groupDO.isEmpty()){
            somLogger.log(Level.SEVERE, "Group details cannot be fetched for given name : " + groupName); // No I18N
            throw new Exception("Group details cannot be fetched for given name : " + groupName);
        }
        Row groupRow = groupDO.getFirstRow("ContainerADObjectRel");
        if(groupRow == null){
            somLogger.log(Level.SEVERE, "Group details cannot be fetched for given name : " + groupName + " was not found"); // No I18N
            throw new Exception("Group details cannot be fetched for given name : " + groupName + " was not found");
        }
        Long groupID = (Long) groupRow.get("ADOBJECT_ID");

        // Members are selected where ADGroupMembersRel.GROUP_ID equals the group's ADOBJECT_ID,
        // limited to the chosen resource types.
        criteria = new Criteria(
                Column.getColumn("ADGroupMembersRel", "GROUP_ID"), 
                groupID, 
                QueryConstants.EQUAL);
        DataObject groupMembersDo = new ADTreeHandler().getADGroupMembersByResourceType(customerId, netBIOSName, resourceTypes, criteria);
        Iterator<Row> memberRows = groupMembersDo.getRows("ContainerADObjectRel");

        // Members come back as ContainerADObjectRel rows and are mapped like other objects, with
        // no type property added here.
        if(memberRows != null)
        {
            while(memberRows.hasNext())
            {
                Row memberRow = memberRows.next();
                if(memberRow != null)
                {
                    Properties props = getAttributeValuesFromRow(memberRow);
                    groupMembers.add(props);
                }
            }
        }
        return groupMembers;
    }


    //Returns the ad object.
    private Properties getThisADObject(final String arg_netBIOSName, final String strADObjectValue, final int nResType, List lisAttributes, SearchType searchType) throws SyMException {
        // A null or empty attribute list is replaced by ADAccessUtil's attribute list for the
        // resource type.
        if (lisAttributes == null || lisAttributes.size() == 0) {
            lisAttributes = new ADAccessUtil().getAttributes(nResType);
        }
        Criteria criteria;
        // NAME and GUID are the only search types, so anything other than NAME matches on GUID.
        if(searchType == SearchType.NAME){
            criteria = new Criteria(Column.getColumn("ContainerADObjectRel", "NAME"), strADObjectValue, QueryConstants.EQUAL, false);
        } else {
            criteria = new Criteria(Column.getColumn("ContainerADObjectRel", "GUID"), strADObjectValue, QueryConstants.EQUAL, false);
        }
        SelectQuery adObjQuery = getADObjectQuery(arg_netBIOSName, nResType, criteria);
        List<Column> objectColumns = getObjectColumns(lisAttributes);
        adObjQuery.addSelectColumns(objectColumns);
        try {
            DataObject dataObject = SyMUtil.getPersistenceLite().get(adObjQuery);
            // getRow returns the first matching row, and no match returns null instead of
            // throwing.
            Row adObjRow = dataObject.getRow("ContainerADObjectRel");
            if (adObjRow == null) {
                return null;
            }
            Properties attrValueProps = getAttributeValuesFromRow(adObjRow);
            // As in getADObjects, the result carries type set to the requested resource type.
            attrValueProps.setProperty("type", String.valueOf(nResType));
            return attrValueProps;
        } catch (DataAccessException ex) {
            throw new SyMException(1001, "Exception in getting the child AD Objects..", ex);
        }
    }

    @Override
    public Properties getThisADObjectByGUID(final String arg_netBIOSName, final String strADObjectGUID, final int nGUIDResourceType, final List lisAttributes) throws SyMException {
       // Delegates to the shared lookup and matches on the GUID column.
       return getThisADObject(arg_netBIOSName, strADObjectGUID, nGUIDResourceType, lisAttributes, SearchType.GUID);
    }

    /**
     * Selects which ContainerADObjectRel column getThisADObject matches against.
     */
    private enum SearchType { NAME, GUID; };
    
}
