/*
 * Resolves inventory rows for operating systems, hardware and manufacturers from a DataObject of
 * fetched WMI values, and looks up software and software-category rows. Each get...ID method reads
 * a name from the WMIFetchedValue rows, which are keyed by PROPERTY_ID and, for hardware and
 * manufacturers, also by INDEX. It then searches the matching inventory table through its
 * get...Row method and, when nothing matches, builds and adds a new row. The returned Row is
 * either the stored match or the row just added. The OS and hardware methods wrap every failure in
 * a SyMException with code 1001, while the manufacturer path lets exceptions propagate.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.StringTokenizer;
import java.util.logging.Logger;

public class InvCountHandler {

    Logger log = Logger.getLogger("InvDataPopulator");
    /**
     * Every method logs through this logger, passing sourceClass as the class label of each
     * message.
     */
    Logger logger = Logger.getLogger("InventoryLog");
    String sourceClass = "InvCountHandler";

    private DCEventLogUtil dceventutil = DCEventLogUtil.getInstance();
    private static InvCountHandler invCountHandler = null;

    public InvCountHandler() {
    }

    /**
     * Creates the shared instance on first call and returns that same instance afterwards; the
     * constructor is public, so other instances can still be made directly.
     */
    public static InvCountHandler getInstance() {
        if (invCountHandler == null) {
            invCountHandler = new InvCountHandler();
        }
        return invCountHandler;
    }

    /**
     * Returns the InvOperatingSystem row for the OS named in the value of property 101, or null
     * when that value is null. If wmidataDO has no row for that property, row is null and row.get
     * throws, which the generic catch rethrows as SyMException 1001.
     */
    public Row getOSid(DataObject wmidataDO) throws SyMException {

        SyMLogger.debug(logger, sourceClass, "getOSid", "Started method : getOSid(...)");

        // get OS Name
        try {
            Integer property = new Integer(101);
            Column classidCol = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
            Criteria crit = new Criteria(classidCol, property, QueryConstants.EQUAL);
            Row row = wmidataDO.getRow("WMIFetchedValue", crit);
            String strOSName = (String) row.get("PROPERTY_VALUE");

            // Verify whether we have that in db or not
            if (strOSName == null) {
                return null;
            }
            // The OS name is the part before the first "|". If the value is empty or holds only
            // "|", there is no token, and the full string is the name. The lookup and a new row's
            // OS_NAME use the same value, so a pipe-separated name such as "A|B" is found again
            // as "A".
            StringTokenizer strKey = new StringTokenizer(strOSName, "|");
            String osName = strKey.hasMoreTokens() ? strKey.nextToken() : strOSName;
            // An existing row is found only by an exact OS_NAME match on the token, so no row is
            // added for an OS already known.
            Row osRow = getOSRow(osName);
            if (osRow != null) {
                return osRow;
            }

            // new OS discovered, adding it in the db
            SyMLogger.info(logger, sourceClass, "getOSid", "New Operating System is identified : " + strOSName);

            // The display name is derived from the full fetched string, not the token, so text
            // after the first "|" can still decide the match.
            String strDispName = getOSDisplayName(strOSName);

            Row newosRow = new Row("InvOperatingSystem");
            newosRow.set("OS_NAME", osName);
            // When no display name is recognised, the full fetched string is stored, including
            // anything after a "|", while OS_NAME keeps only the token.
            if (strDispName != null) {
                newosRow.set("DISPLAY_NAME", strDispName);
            } else {
                newosRow.set("DISPLAY_NAME", strOSName);
            }

            // commit
            DataObject dobj = SyMUtil.getPersistence().constructDataObject();
            dobj.addRow(newosRow);
            // The new row is persisted before being returned, so a later call with the same token
            // finds it through getOSRow instead of adding it again.
            dobj = SyMUtil.getPersistence().add(dobj);

            SyMLogger.debug(logger, sourceClass, "getOSid", "Ended method : getOSid(...)");
            return (newosRow);
        } catch (DataAccessException ex) {
            // Both catch clauses use the same code 1001, so callers cannot tell a persistence
            // failure from any other failure by the code.
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Maps a fetched OS string to a fixed display name, or null when no rule applies. The checks
     * run in order and each branch returns, so any string holding "Server", "SERVER" or "server"
     * never reaches the Vista or Professional rules. For example, "Microsoft Windows XP
     * Professional" contains "Professional" and " XP ", giving "Windows XP Professional", while
     * "Windows XP Professional" has no space before "XP" and returns null. Matching is
     * case-sensitive apart from the listed spellings, and a null argument throws, which is
     * rethrown as SyMException 1001.
     */
    public String getOSDisplayName(String strOSName) throws Exception {

        SyMLogger.debug(logger, sourceClass, "getOSDisplayName", "Started method : getOSDisplayName(...)");

        try {

            if (strOSName.contains("Server") || strOSName.contains("SERVER") || strOSName.contains("server")) {

                if (strOSName.contains("2000")) {
                    return ("Windows 2000 Server");
                } else if (strOSName.contains("2003")) {
                    return ("Windows Server 2003");
                } else {
                    return (null);
                }
            } else if (strOSName.contains("vista") || strOSName.contains("Vista") || strOSName.contains("VISTA")) {
                return ("Windows Vista");
            } else if (strOSName.contains("professional") || strOSName.contains("Professional") || strOSName.contains("PROFESSIONAL")) {
                if (strOSName.contains(" xp ") || strOSName.contains(" XP ")) {
                    return ("Windows XP Professional");
                } else if (strOSName.contains("2000")) {
                    return ("Windows 2000 Professional");
                } else {
                    return (null);
                }
            } else {
                return (null);
            }
        } catch (Exception ex2) {
            throw new SyMException(1001, ex2);
        }
    }

    /**
     * Queries InvOperatingSystem for rows whose OS_NAME equals the argument and returns the
     * matching row from the result. Callers treat a null return as "not yet known".
     */
    public Row getOSRow(String a_strOSName) throws Exception {

        SyMLogger.debug(logger, sourceClass, "getOSRow", "Started method : getOSRow(...)");
        System.out.println();
        Table table = Table.getTable("InvOperatingSystem");
        Column osCol = Column.getColumn("InvOperatingSystem", "OS_NAME");
        Criteria crit = new Criteria(osCol, a_strOSName, QueryConstants.EQUAL);
        SelectQuery query = new SelectQueryImpl(table);
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(crit);
        DataObject dobj = SyMUtil.getPersistence().get(query);
        Row osRow = dobj.getRow("InvOperatingSystem", crit);

        SyMLogger.debug(logger, sourceClass, "getOSRow", "Ended method : getOSRow(...)");
        return osRow;
    }

    /**
     * Returns the InvHardware row for a hardware name, adding it when it is new. Property 401 and
     * property 2009 use fixed names and never read wmidataDO. Any other property reads the value
     * at that property and nIndex. A null or empty name returns null without adding anything, and
     * a missing WMI row throws and surfaces as SyMException 1001.
     */
    public Row getHardwareID(DataObject wmidataDO, int nClassID, int propertyID, int nIndex) throws SyMException {

        SyMLogger.debug(logger, sourceClass, "getHardwareID", "Started method : getHardwareID(...)");

        // get Hardware Name
        try {

            String strHWName = null;
            if (propertyID == 401) {
                strHWName = "Logical Disk";
            } else if (propertyID == 2009) {
                strHWName = "Computer";
            } else {
                Column classidCol = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
                Column indexCol = Column.getColumn("WMIFetchedValue", "INDEX");
                Criteria crit1 = new Criteria(classidCol, new Integer(propertyID), QueryConstants.EQUAL);
                Criteria crit2 = new Criteria(indexCol, (new Integer(nIndex)), QueryConstants.EQUAL);
                crit1 = crit1.and(crit2);
                Row row = wmidataDO.getRow("WMIFetchedValue", crit1);
                strHWName = (String) row.get("PROPERTY_VALUE");
            }

            // Verify whether we have that in db or not
            if (strHWName == null) {
                return null;
            }
            if (strHWName.isEmpty()) {
                return null;
            }
            // The lookup is by name only, so an existing row is returned even if its HARDWARE_TYPE
            // differs from nClassID.
            Row hwRow = getHardwareRow(strHWName);
            if (hwRow != null) {
                return hwRow;
            }

            Row newhwRow = new Row("InvHardware");

            newhwRow.set("HARDWARE_NAME", strHWName);

            // nClassID is used only when the row is first added.
            newhwRow.set("HARDWARE_TYPE", new Integer(nClassID));

            // DETECTED_TIME records the first detection as epoch milliseconds and is not updated
            // on later matches.
            newhwRow.set("DETECTED_TIME", System.currentTimeMillis());

            // new Hardware discovered, adding it in the db
            SyMLogger.info(logger, sourceClass, "getHardwareID", "New Hardware is identified : " + strHWName);

            // commit
            DataObject dobj = SyMUtil.getPersistence().constructDataObject();
            dobj.addRow(newhwRow);
            dobj = SyMUtil.getPersistence().add(dobj);

            SyMLogger.debug(logger, sourceClass, "getHardwareID", "Ended method : getHardwareID(...)");
            return (newhwRow);
        } catch (DataAccessException ex) {
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Returns the InvHardware row whose HARDWARE_NAME equals the argument exactly, or whatever
     * getRow yields when none matches; getHardwareID treats null as new hardware.
     */
    public Row getHardwareRow(String a_strHWName) throws Exception {

        SyMLogger.debug(logger, sourceClass, "getHardwareRow", "Started method : getHardwareRow(...)");

        Table table = Table.getTable("InvHardware");
        Column hwCol = Column.getColumn("InvHardware", "HARDWARE_NAME");
        Criteria crit = new Criteria(hwCol, a_strHWName, QueryConstants.EQUAL);
        SelectQuery query = new SelectQueryImpl(table);
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(crit);
        DataObject dobj = SyMUtil.getPersistence().get(query);
        Row hwRow = dobj.getRow("InvHardware", crit);

        SyMLogger.debug(logger, sourceClass, "getHardwareRow", "Ended method : getHardwareRow(...)");
        return hwRow;
    }

    public Row getSoftwareID(DataObject wmidataDO, int nIndex) throws SyMException {

        return (null);
    }

    /**
     * Looks up the InvSWCategory row named "Others" and returns it, or the empty getRow result; it
     * never adds a category.
     */
    public Row getCategoryID() throws Exception {
        SyMLogger.debug(logger, sourceClass, "getCategoryID", "Started method : getCategoryID(...)");

        Table table = Table.getTable("InvSWCategory");
        Column categoryCol = Column.getColumn("InvSWCategory", "SW_CATEGORY_NAME");
        Criteria crit = new Criteria(categoryCol, "Others", QueryConstants.EQUAL);
        SelectQuery query = new SelectQueryImpl(table);
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(crit);
        SyMLogger.debug(logger, sourceClass, "getCategoryID", "Query : " + query);
        DataObject dobj = SyMUtil.getPersistence().get(query);
        SyMLogger.debug(logger, sourceClass, "getGroupID", "DOBJ : " + dobj);

        Row swCategoryRow = dobj.getRow("InvSWCategory", crit);
        SyMLogger.debug(logger, sourceClass, "getCategoryID", "Row : " + swCategoryRow);

        SyMLogger.debug(logger, sourceClass, "getCategoryID", "Ended method : getCategoryID(...)");

        return (swCategoryRow);

    }

    /**
     * Finds the InvSoftware row whose name and version both match, after normalising the version.
     * Unlike the OS and hardware lookups, both criteria pass false as a fourth argument.
     */
    public Row getSoftwareRow(String a_strSWName, String a_strSWVersion) throws Exception {

        SyMLogger.debug(logger, sourceClass, "getSoftwareRow", "Started method : getSoftwareRow(...)");

        Table table = Table.getTable("InvSoftware");
        Column swCol = Column.getColumn("InvSoftware", "SOFTWARE_NAME");
        Column swVersionCol = Column.getColumn("InvSoftware", "SOFTWARE_VERSION");

        // a missing or "-" version is stored as "--"
        if (a_strSWVersion == null) {
            // An empty version string is not normalised, so "" and "--" are looked up as different
            // versions.
            a_strSWVersion = "--";
        } else if (a_strSWVersion.compareTo("-") == 0)
        {
            a_strSWVersion = "--";
        }

        Criteria crit1 = new Criteria(swCol, a_strSWName, QueryConstants.EQUAL, false);
        Criteria crit2 = new Criteria(swVersionCol, a_strSWVersion, QueryConstants.EQUAL, false);
        crit1 = crit1.and(crit2);

        SelectQuery query = new SelectQueryImpl(table);

        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(crit1);

        SyMLogger.debug(logger, sourceClass, "getSoftwareRow", "MORLEY --> Query : " + query);
        // The generated SQL text is built for this debug message whether or not debug output is
        // enabled.
        SyMLogger.debug(logger, sourceClass, "getSoftwareRow", "MORLEY --> Relational Query : " + RelationalAPI.getInstance().getSelectSQL(query));

        DataObject dobj = SyMUtil.getPersistence().get(
                query);

        SyMLogger.debug(logger, sourceClass, "getSoftwareRow", "MORLEY --> DataObject : " + dobj);

        // The same combined criteria select the row from the fetched DataObject, so a row matching
        // only the name or only the version is not returned.
        Row swRow = dobj.getRow("InvSoftware", crit1);

        SyMLogger.debug(logger, sourceClass, "getSoftwareRow", "MORLEY --> Row : " + swRow);
        SyMLogger.debug(logger, sourceClass, "getSoftwareRow", "Ended method : getSoftwareRow(...)");

        return (swRow);

    }

    /**
     * Returns the InvManufacturer row for a manufacturer name, adding it when it is new. Property
     * 0 means "Unknown" without reading wmidataDO. Otherwise a missing WMI row becomes "-", and a
     * null, empty or "-" value becomes "Unknown". For example, a value of "-" at the given index
     * resolves to the shared "Unknown" row. Exceptions are not wrapped and reach the caller
     * unchanged.
     */
    public Row getManufacturerID(DataObject wmidataDO, int property, int index) throws Exception {
        SyMLogger.debug(logger, sourceClass, "getManufacturerID", "Started method : getManufacturerID(...)");

        String strMfgName = null;
        if(property == 0){
            strMfgName = "Unknown";
        } else {
            Column classidCol = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
            Column indexCol = Column.getColumn("WMIFetchedValue", "INDEX");
            Criteria crit1 = new Criteria(classidCol, new Integer(property), QueryConstants.EQUAL);
            Criteria crit2 = new Criteria(indexCol, (new Integer(index)), QueryConstants.EQUAL);
            crit1 = crit1.and(crit2);
            Row row = wmidataDO.getRow("WMIFetchedValue", crit1);
            if (row != null) {
                strMfgName = (String) row.get("PROPERTY_VALUE");
            } else {
                strMfgName = "-";
            }
            if (strMfgName != null) {
                if (strMfgName.isEmpty() || strMfgName.compareTo("-") == 0) {
                    strMfgName = "Unknown";
                }
            } else {
                strMfgName = "Unknown";
            }
        }
        if (strMfgName != null) {
            // When no row with that name exists, a new row is built and persisted; otherwise the
            // stored row is returned.
            Row mfgRow = getManufacturerRow(strMfgName);
            if (mfgRow == null) {
                Row newMfgRow = new Row("InvManufacturer");
                newMfgRow.set("MANUFACTURER_NAME", strMfgName);
                SyMLogger.debug(logger, sourceClass, "getManufacturerID", "New Manufacturer is identified : " + strMfgName);
                DataObject dobj = SyMUtil.getPersistence().constructDataObject();
                dobj.addRow(newMfgRow);
                dobj = SyMUtil.getPersistence().add(dobj);
                SyMLogger.debug(logger, sourceClass, "getManufacturerID", "Ended method : getManufacturerID(...)");
                return (newMfgRow);
            } else {
                return (mfgRow);
            }
        }
        return null;
    }

    /**
     * Queries InvManufacturer by MANUFACTURER_NAME, passing false as the fourth criteria argument
     * as the software lookup does, and returns the matching row, or null for getManufacturerID to
     * treat as new.
     */
    public Row getManufacturerRow(String a_strMfgName) throws Exception {
        SyMLogger.debug(logger, sourceClass, "getManufacturerRow", "Ended method : getManufacturerRow(...)");

        Table table = Table.getTable("InvManufacturer");
        Column mfgCol = Column.getColumn("InvManufacturer", "MANUFACTURER_NAME");
        Criteria crit = new Criteria(mfgCol, a_strMfgName, QueryConstants.EQUAL, false);
        SelectQuery query = new SelectQueryImpl(table);
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(crit);
        DataObject dobj = SyMUtil.getPersistence().get(query);
        Row mfgRow = dobj.getRow("InvManufacturer", crit);

        SyMLogger.debug(logger, sourceClass, "getManufacturerRow", "Ended method : getManufacturerRow(...)");
        return mfgRow;
    }

}
