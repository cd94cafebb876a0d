/*
 * Builds, without running, the database select queries the patch-management code uses to read
 * patches, products, service packs, bulletins, checks, file and registry changes, platforms and
 * severities. Each protected builder starts a new SelectQueryImpl on one root table, adds inner or
 * left joins, picks the result columns, applies the caller's criteria and sometimes a sort, and
 * returns the query for the caller to run. Several builders merge the caller's criteria with
 * criteria from EPMCriteriaProvider before setting it. The only shared state is the single lazily
 * created instance and the logger constants, so the builders can be called in any order. Most
 * builders write the finished query text to the patch-management logger at debug level.
 */
package com.adventnet.sym.server.patch.epm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.SyMLogger;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Holds no per-query state: every builder creates and returns a fresh SelectQuery, so two calls
 * never share a query object and a caller may change its copy freely.
 */
public class EPMQueryProvider {

    /**
     * Class tag passed to each SyMLogger.debug call, next to the per-method sourceMethod string,
     * so logged query text can be traced to the builder that made it.
     */
    private static final String SOURCE_CLASS = "EPMQueryProvider";

    /**
     * Logger.getLogger returns the same logger for the same name, so these debug lines go to
     * whatever handlers the rest of the program attaches to that patch-management logger.
     */
    private static final Logger PM_LOGGER = Logger.getLogger("PatchManagementLogger");

    /**
     * Single shared instance; stays null until the first getInstance call creates it.
     */
    private static EPMQueryProvider epmQueryProvider = null;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private EPMQueryProvider() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * callers can hold or refetch it freely.
     */
    public static EPMQueryProvider getInstance() {

        // The null test is what limits creation to the first call; after that the stored instance
        // is reused.
        if (epmQueryProvider == null) {
            epmQueryProvider = new EPMQueryProvider();
        }

        return epmQueryProvider;
    }

    /**
     * Reads one Patch row by its PATCHID, returning only the id, bulletin id, name and reboot
     * flag; there are no joins, so no other table can drop or repeat the row.
     */
    protected SelectQuery getPatchQuery(Long patchID) {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Patch"));

        // Equality on the primary key column, so at most one row matches the given patchID.
        Criteria crit = new Criteria(Column.getColumn("Patch",
                "PATCHID"), patchID, QueryConstants.EQUAL);

        selectQuery.setCriteria(crit);

        // The four columns are added in this order, which is the order a positional reader of the
        // result sees.
        selectQuery.addSelectColumn(Column.getColumn("Patch",
                "PATCHID"));
        selectQuery.addSelectColumn(Column.getColumn("Patch",
                "BULLETINID"));
        selectQuery.addSelectColumn(Column.getColumn("Patch",
                "PATCHNAME"));
        selectQuery.addSelectColumn(Column.getColumn("Patch",
                "NOREBOOT"));

        return selectQuery;
    }

    /**
     * Lists product ids from the supported-applications table, restricted to prodIds and split by
     * whether each product has a PMWinOS row. Example: prodIds [a, b] with isOsProducts true
     * yields rows only for those of a and b that have a PMWinOS row; with false, only for those
     * that have none. isOsProducts must not be null, because the if below unboxes it.
     */
    protected SelectQuery getOSListSQ(ArrayList prodIds, Boolean isOsProducts) {

        String sourceMethod = "getOSListSQ";

        // Rooting on DCSupportedApplications with an inner join to Product keeps only products
        // present in both tables.
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DCSupportedApplications"));
        Join join1 = new Join("DCSupportedApplications", "Product", new String[] { "PRODUCTID" },
                new String[] { "PRODUCTID" }, Join.INNER_JOIN);

        selectQuery.addJoin(join1);
        // A left join is needed here: an inner join would drop every product lacking a PMWinOS
        // row, leaving the false branch below with nothing to match.
        Join join2 = new Join("Product", "PMWinOS", new String[] { "PRODUCTID" },
                new String[] { "PRODUCTID" }, Join.LEFT_JOIN);

        selectQuery.addJoin(join2);

        selectQuery.addSelectColumn(Column.getColumn("Product", "PRODUCTID"));

        // The false flag gives the opposite order to the true flag used by the other name sorts in
        // this class.
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("Product", "NAME"), false));

        Column osCol = Column.getColumn("PMWinOS", "PRODUCTID");

        // prodIds is turned into an array for the IN operator, so a null list fails here before
        // any query is returned.
        Criteria crit = new Criteria(Column.getColumn("Product", "PRODUCTID"), prodIds.toArray(),
                QueryConstants.IN);

        // OS products have a PMWinOS row; other products have none
        if (isOsProducts) {
            // After the left join, a non-null PMWinOS.PRODUCTID means the join found a row.
            crit = crit.and(new Criteria(osCol, null, QueryConstants.NOT_EQUAL));
        }
        else {
            // A null PMWinOS.PRODUCTID here means the left join found no match for that product.
            crit = crit.and(new Criteria(osCol, null, QueryConstants.EQUAL));

        }

        selectQuery.setCriteria(crit);

        // Writes the finished query text to the debug log before returning it.
        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, selectQuery.toString());

        return selectQuery;
    }

    /**
     * Lists the product and service-pack names for the PatchApplicableDetails rows that match
     * crit, sorted by product name. Both joins are inner, so a row whose product or service pack
     * is missing from its table is left out.
     */
    protected SelectQuery getDependentServicePackDetails(Criteria crit) {

        String sourceMethod = "getDependentServicePackDetails";

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchApplicableDetails"));
        Join join1 = new Join("PatchApplicableDetails", "Product", new String[] { "PRODUCTID" },
                new String[] { "PRODUCTID" }, Join.INNER_JOIN);
        // Both joins start from PatchApplicableDetails, which holds both the PRODUCTID and the
        // SERVICEPACKID.
        Join join2 = new Join("PatchApplicableDetails", "MSServicePack", new String[] {
                "SERVICEPACKID" }, new String[] { "SERVICEPACKID" }, Join.INNER_JOIN);

        selectQuery.addJoin(join1);
        selectQuery.addJoin(join2);

        // Product.NAME and MSServicePack.NAME share the column name NAME, so the aliases
        // PRODUCTNAME and SPNAME are what let a caller tell them apart in the result.
        selectQuery.addSelectColumn(Column.getColumn("Product", "NAME", "PRODUCTNAME"));
        selectQuery.addSelectColumn(Column.getColumn("MSServicePack", "NAME", "SPNAME"));
        selectQuery.addSelectColumn(Column.getColumn("MSServicePack", "SHORTNAME"));

        // crit is set as given, with nothing added; the caller's criteria alone decide which rows
        // are read.
        selectQuery.setCriteria(crit);
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("Product", "NAME", "PRODUCTNAME"),
                true));
        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, selectQuery.toString());

        return selectQuery;
    }

    /**
     * Returns product name and id together with vendor id and name for products that have
     * ProductDetails, Vendor and DCSupportedApplications rows. All three joins are inner, so a
     * product missing from any one of these tables is left out.
     */
    protected SelectQuery getProductDoForCrit(Criteria crit) {

        String sourceMethod = "getProductDoForCrit";
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Product"));

        Join join1 = new Join("Product", "ProductDetails", new String[] { "PRODUCTID" },
                new String[] { "PRODUCTID" }, Join.INNER_JOIN);
        // Vendor is reached through ProductDetails.VENDORID, not from Product itself, so this join
        // relies on the ProductDetails join before it.
        Join join2 = new Join("ProductDetails", "Vendor", new String[] { "VENDORID" },
                new String[] { "VENDORID" }, Join.INNER_JOIN);
        Join join3 = new Join("Product", "DCSupportedApplications", new String[] { "PRODUCTID" },
                new String[] { "PRODUCTID" }, Join.INNER_JOIN);

        selectQuery.addJoin(join1);
        selectQuery.addJoin(join2);
        selectQuery.addJoin(join3);

        selectQuery.addSelectColumn(Column.getColumn("Product", "NAME"));
        selectQuery.addSelectColumn(Column.getColumn("Product", "PRODUCTID"));
        selectQuery.addSelectColumn(Column.getColumn("Vendor", "VENDORID"));
        selectQuery.addSelectColumn(Column.getColumn("Vendor", "NAME"));

        // The caller's criteria is passed to EPMCriteriaProvider.setPatchDBCriteriaForProduct, and
        // its return value replaces crit.
        crit = EPMCriteriaProvider.getInstance().setPatchDBCriteriaForProduct(crit);

        // Only a non-null result is set; when it is null the query gets no criteria from this
        // method and reads every joined product.
        if (crit != null) {
            selectQuery.setCriteria(crit);
        }

        // The sort is added after the criteria, but the order of these calls does not change the
        // query built.
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("Product", "NAME"), true));
        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, selectQuery.toString());

        return selectQuery;
    }

    /**
     * Returns the names and ids of the service packs on the PatchApplicableDetails rows that match
     * crit. There is no DISTINCT and no sort, so a service pack appears once per matching
     * applicability row.
     */
    protected SelectQuery getServicePacks(Criteria crit) {

        String sourceMethod = "getServicePacks";
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchApplicableDetails"));

        Join join1 = new Join("PatchApplicableDetails", "Product", new String[] { "PRODUCTID" },
                new String[] { "PRODUCTID" }, Join.INNER_JOIN);
        Join join2 = new Join("PatchApplicableDetails", "MSServicePack", new String[] {
                "SERVICEPACKID" }, new String[] { "SERVICEPACKID" }, Join.INNER_JOIN);

        selectQuery.addJoin(join1);
        selectQuery.addJoin(join2);

        selectQuery.addSelectColumn(Column.getColumn("MSServicePack", "NAME"));
        selectQuery.addSelectColumn(Column.getColumn("MSServicePack", "SERVICEPACKID"));

        // The Product join adds no select columns, but it lets crit filter on Product columns and
        // drops rows whose product is missing.
        selectQuery.setCriteria(crit);
        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, selectQuery.toString());

        return selectQuery;
    }

    /**
     * Reads the dependency checks of patches: each PatchDependencyCheck row matching crit is
     * joined to its Checks row, giving the check type, path, key name, value and version range.
     * The twin builder getPatchDetectionCheckSQ does the same for detection checks, so a change to
     * one usually needs the same change in the other.
     */
    protected SelectQuery getPatchDependencyCheckSQ(Criteria crit) {

        String sourceMethod = "getPatchDependencyCheckSQ";
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchDependencyCheck"));

        Join join1 = new Join("PatchDependencyCheck", "Checks", new String[] { "CHECKID" },
                new String[] { "CHECKID" }, Join.INNER_JOIN);
        selectQuery.addJoin(join1);

        Column col1 = Column.getColumn("PatchDependencyCheck", "PATCHID");
        // Aliased DEPENDENCYCHECKID so it does not clash with Checks.CHECKID, which is selected as
        // well and, through the inner join, holds the same value.
        Column col2 = Column.getColumn("PatchDependencyCheck", "CHECKID", "DEPENDENCYCHECKID");
        Column col3 = Column.getColumn("PatchDependencyCheck", "CRTGROUPID");
        Column col4 = Column.getColumn("Checks", "CHECKID");
        Column col5 = Column.getColumn("Checks", "CHECKTYPE");
        Column col6 = Column.getColumn("Checks", "PATH");
        Column col7 = Column.getColumn("Checks", "KEYNAME");
        Column col8 = Column.getColumn("Checks", "VALUE");
        Column col9 = Column.getColumn("Checks", "MINVERSION");
        Column col10 = Column.getColumn("Checks", "MAXVERSION");

        // The ten columns are added in col1 to col10 order, which fixes their position in the
        // result.
        selectQuery.addSelectColumn(col1);
        selectQuery.addSelectColumn(col2);
        selectQuery.addSelectColumn(col3);
        selectQuery.addSelectColumn(col4);
        selectQuery.addSelectColumn(col5);
        selectQuery.addSelectColumn(col6);
        selectQuery.addSelectColumn(col7);
        selectQuery.addSelectColumn(col8);
        selectQuery.addSelectColumn(col9);
        selectQuery.addSelectColumn(col10);
        // crit is set as given; no sort is added, so row order is whatever the database returns.
        selectQuery.setCriteria(crit);
        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, selectQuery.toString());

        return selectQuery;
    }

    /**
     * Same shape as getPatchDependencyCheckSQ, but rooted on PatchDetectionCheck; its CHECKID is
     * aliased DETECTIONCHECKID to set it apart from Checks.CHECKID.
     */
    protected SelectQuery getPatchDetectionCheckSQ(Criteria crit) {

        String sourceMethod = "getPatchDetectionCheckSQ";
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchDetectionCheck"));

        Join join1 = new Join("PatchDetectionCheck", "Checks", new String[] { "CHECKID" },
                new String[] { "CHECKID" }, Join.INNER_JOIN);
        selectQuery.addJoin(join1);

        Column col1 = Column.getColumn("PatchDetectionCheck", "PATCHID");
        // The alias differs from the dependency builder's, so a reader of either result must use
        // the alias that matches the query it ran.
        Column col2 = Column.getColumn("PatchDetectionCheck", "CHECKID", "DETECTIONCHECKID");
        Column col3 = Column.getColumn("PatchDetectionCheck", "CRTGROUPID");
        Column col4 = Column.getColumn("Checks", "CHECKID");
        Column col5 = Column.getColumn("Checks", "CHECKTYPE");
        Column col6 = Column.getColumn("Checks", "PATH");
        Column col7 = Column.getColumn("Checks", "KEYNAME");
        Column col8 = Column.getColumn("Checks", "VALUE");
        Column col9 = Column.getColumn("Checks", "MINVERSION");
        Column col10 = Column.getColumn("Checks", "MAXVERSION");

        selectQuery.addSelectColumn(col1);
        selectQuery.addSelectColumn(col2);
        selectQuery.addSelectColumn(col3);
        selectQuery.addSelectColumn(col4);
        selectQuery.addSelectColumn(col5);
        selectQuery.addSelectColumn(col6);
        selectQuery.addSelectColumn(col7);
        selectQuery.addSelectColumn(col8);
        selectQuery.addSelectColumn(col9);
        selectQuery.addSelectColumn(col10);
        selectQuery.setCriteria(crit);
        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, selectQuery.toString());

        return selectQuery;
    }

    /**
     * Reads registry change rows: MSRegKey is joined to MSRegChange, then to MSRegChg and
     * Location, giving change id, location id and path, key name, command id and value for rows
     * matching crit. All joins are inner, and there is no sort.
     */
    protected SelectQuery getRegChangesSQ(Criteria crit) {

        String sourceMethod = "getRegChangesSQ";
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MSRegKey"));

        // The key table links through MSRegChange.RK_REGKEYID, not a column named REGKEYID on the
        // change table.
        Join join1 = new Join("MSRegKey", "MSRegChange", new String[] { "REGKEYID" },
                new String[] { "RK_REGKEYID" }, Join.INNER_JOIN);
        Join join2 = new Join("MSRegChange", "MSRegChg", new String[] { "REGCHANGEID" },
                new String[] { "REGCHANGEID" }, Join.INNER_JOIN);
        // Location is reached from MSRegChange.LOCATIONID here, whereas the file builder below
        // takes it from MSFile.
        Join join3 = new Join("MSRegChange", "Location", new String[] { "LOCATIONID" },
                new String[] { "LOCATIONID" }, Join.INNER_JOIN);
        selectQuery.addJoin(join1);
        selectQuery.addJoin(join2);
        selectQuery.addJoin(join3);

        // Columns come from four tables; the unqualified names PATH and NAME come from different
        // tables, so readers should go by table and column, not name alone.
        selectQuery.addSelectColumn(Column.getColumn("MSRegChg", "REGCHANGEID"));
        selectQuery.addSelectColumn(Column.getColumn("MSRegChange", "LOCATIONID"));
        selectQuery.addSelectColumn(Column.getColumn("Location", "PATH"));
        selectQuery.addSelectColumn(Column.getColumn("MSRegKey", "NAME"));
        selectQuery.addSelectColumn(Column.getColumn("MSRegChange", "COMMANDID"));
        selectQuery.addSelectColumn(Column.getColumn("MSRegChange", "REGCHANGEVALUE"));
        selectQuery.setCriteria(crit);
        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, selectQuery.toString());
        return selectQuery;
    }

    /**
     * Reads file change rows: MSFile joined to MSFileChange, MSFileChg and Location, giving change
     * id, location id and path, file name, command id, version and checksum for rows matching
     * crit, ordered by MSFileChg.FILECHANGEID.
     */
    protected SelectQuery getFileChangesSQ(Criteria crit) {

        String sourceMethod = "getFileChangesSQ";
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MSFile"));

        Join join1 = new Join("MSFile", "MSFileChange", new String[] { "FILEID" },
                new String[] { "FILEID" }, Join.INNER_JOIN);
        Join join2 = new Join("MSFileChange", "MSFileChg", new String[] { "FILECHANGEID" },
                new String[] { "FILECHANGEID" }, Join.INNER_JOIN);
        // The Location join hangs off MSFile.LOCATIONID, so the path belongs to the file, not to
        // the change row.
        Join join3 = new Join("MSFile", "Location", new String[] { "LOCATIONID" },
                new String[] { "LOCATIONID" }, Join.INNER_JOIN);
        selectQuery.addJoin(join1);
        selectQuery.addJoin(join2);
        selectQuery.addJoin(join3);

        selectQuery.addSelectColumn(Column.getColumn("MSFileChg", "FILECHANGEID"));
        selectQuery.addSelectColumn(Column.getColumn("MSFile", "LOCATIONID"));
        selectQuery.addSelectColumn(Column.getColumn("Location", "PATH"));
        selectQuery.addSelectColumn(Column.getColumn("MSFile", "NAME"));
        selectQuery.addSelectColumn(Column.getColumn("MSFileChange", "COMMANDID"));
        selectQuery.addSelectColumn(Column.getColumn("MSFileChange", "VERSION"));
        selectQuery.addSelectColumn(Column.getColumn("MSFileChange", "CHECKSUM"));
        selectQuery.setCriteria(crit);
        // Sorting on FILECHANGEID gives callers a stable order, so that rows for the same change
        // can be read together.
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("MSFileChg", "FILECHANGEID"),
                true));
        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, selectQuery.toString());
        return selectQuery;
    }

    /**
     * Single-table read of MSPMRegChange rows matching crit, with id, path and value name, ordered
     * by PMREGCHANGEID. There are no joins, so each matching row appears exactly once.
     */
    protected SelectQuery getPMRegChangesSQ(Criteria crit) {

        String sourceMethod = "getPMRegChangesSQ";
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MSPMRegChange"));

        selectQuery.addSelectColumn(Column.getColumn("MSPMRegChange", "PMREGCHANGEID"));
        selectQuery.addSelectColumn(Column.getColumn("MSPMRegChange", "PATH"));
        selectQuery.addSelectColumn(Column.getColumn("MSPMRegChange", "VALUENAME"));
        selectQuery.setCriteria(crit);
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("MSPMRegChange", "PMREGCHANGEID"),
                true));
        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, selectQuery.toString());
        return selectQuery;
    }

    /**
     * Single-table read of MSPMFileChange rows matching crt, with id, file path, command id,
     * version and checksum, ordered by PMFILECHANGEID.
     */
    protected SelectQuery getPMFileChangesSQ(Criteria crt) {

        String sourceMethod = "getPMFileChangesSQ";
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MSPMFileChange"));

        selectQuery.addSelectColumn(Column.getColumn("MSPMFileChange", "PMFILECHANGEID"));
        selectQuery.addSelectColumn(Column.getColumn("MSPMFileChange", "FILEPATH"));
        selectQuery.addSelectColumn(Column.getColumn("MSPMFileChange", "COMMANDID"));
        selectQuery.addSelectColumn(Column.getColumn("MSPMFileChange", "VERSION"));
        selectQuery.addSelectColumn(Column.getColumn("MSPMFileChange", "CHECKSUM"));
        selectQuery.setCriteria(crt);
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("MSPMFileChange", "PMFILECHANGEID"),
                true));
        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, selectQuery.toString());
        return selectQuery;
    }

    /**
     * Takes no caller criteria: it builds its whole filter from EPMCriteriaProvider and a fixed
     * status test, and reads the applicability rows of patches listed in NewPatchInfo. All four
     * joins are inner, so a patch needs rows in PatchApplicableDetails, PMPatchType,
     * DCSupportedApplications and Patch to be returned. No debug line is written for this query.
     */
    protected SelectQuery getNewPatchQuery() {

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("NewPatchInfo"));

        // One row is returned per applicability row, so a new patch that applies to two products
        // gives two rows.
        selectQuery.addJoin(new Join("NewPatchInfo", "PatchApplicableDetails",
                new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("NewPatchInfo", "PMPatchType", new String[] { "PATCHID" },
                new String[] { "PATCHID" }, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("PatchApplicableDetails", "DCSupportedApplications",
                new String[] { "PRODUCTID" }, new String[] { "PRODUCTID" }, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("NewPatchInfo", "Patch", new String[] { "PATCHID" },
                new String[] { "PATCHID" }, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("NewPatchInfo", "PATCHID"));
        selectQuery.addSelectColumn(Column.getColumn("PatchApplicableDetails", "PATCHID"));
        selectQuery.addSelectColumn(Column.getColumn("PatchApplicableDetails", "PRODUCTID"));
        selectQuery.addSelectColumn(Column.getColumn("PatchApplicableDetails", "SERVICEPACKID"));
        selectQuery.addSelectColumn(Column.getColumn("PatchApplicableDetails", "CRTGROUPID"));

        // The criteria is built in steps: first the affected criteria, then AND a
        // PMPatchType.STATUS test.
        Criteria cri = EPMCriteriaProvider.getInstance().getAffectedCriteria();
        cri = cri.and(new Criteria(Column.getColumn("PMPatchType", "STATUS"),
                Integer.valueOf(3), QueryConstants.NOT_EQUAL));

        // The combined criteria is passed through setPatchDBCriteriaForPatch and its return value
        // replaces cri, so the next AND is applied to the result of that call.
        cri = EPMCriteriaProvider.getInstance().setPatchDBCriteriaForPatch(cri);

        // The not-superseded criteria is ANDed last, after the patch-DB step, so it is not passed
        // through setPatchDBCriteriaForPatch.
        Criteria patchCrit = EPMCriteriaProvider.getInstance().getNotSuperceededCriteria();
        cri = cri.and(patchCrit);
        selectQuery.setCriteria(cri);

        return selectQuery;
    }

    /**
     * Shorthand for the two-argument form with the patch-DB step kept, which is the usual case.
     */
    protected SelectQuery getLatestPatchQuery(Criteria crit) {
        return getLatestPatchQuery(crit, false);
    }

    /**
     * Reads applicability rows (patch, product, service pack, CRTGROUPID) for patches matching the
     * affected criteria and, when given, crit. Example: crit null and
     * isAllPlatformNewPatchesRequired false gives affected AND patch-DB criteria; crit set and the
     * flag true gives affected AND crit only. The inner joins require PatchApplicableDetails,
     * DCSupportedApplications and PMPatchType rows.
     */
    protected SelectQuery getLatestPatchQuery(Criteria crit, boolean isAllPlatformNewPatchesRequired) {

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Patch"));
        selectQuery.addJoin(new Join("Patch", "PatchApplicableDetails", new String[] { "PATCHID" },
                new String[] { "PATCHID" }, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("PatchApplicableDetails", "DCSupportedApplications",
                new String[] { "PRODUCTID" }, new String[] { "PRODUCTID" }, Join.INNER_JOIN));
        // Left join, so a patch without a PatchDetails row still appears, with a null
        // PatchDetails.PATCHID that tells the caller the details are missing.
        selectQuery.addJoin(new Join("PatchApplicableDetails", "PatchDetails",
                new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("PatchApplicableDetails", "PMPatchType",
                new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.INNER_JOIN));
        // PatchToFlavor adds no select columns; as a left join it drops no patches, and it makes
        // that table's columns usable in the crit passed in.
        selectQuery.addJoin(new Join("Patch", "PatchToFlavor",
                new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.LEFT_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("PatchDetails", "PATCHID"));
        selectQuery.addSelectColumn(Column.getColumn("PatchApplicableDetails", "PATCHID"));
        selectQuery.addSelectColumn(Column.getColumn("PatchApplicableDetails", "PRODUCTID"));
        selectQuery.addSelectColumn(Column.getColumn("PatchApplicableDetails", "SERVICEPACKID"));
        selectQuery.addSelectColumn(Column.getColumn("PatchApplicableDetails", "CRTGROUPID"));
        EPMCriteriaProvider epmCrit = EPMCriteriaProvider.getInstance();
        // The affected criteria is always the base filter, whatever crit and the flag are.
        Criteria cri = epmCrit.getAffectedCriteria();

        // A null crit is skipped, not ANDed in, so the affected criteria alone is the filter.
        if (crit != null) {
            cri = cri.and(crit);
        }
        // When the flag is true the patch-DB step is skipped, so patches are not narrowed by
        // setPatchDBCriteriaForPatch.
        if (!isAllPlatformNewPatchesRequired) {
            cri = epmCrit.setPatchDBCriteriaForPatch(cri);
        }
        selectQuery.setCriteria(cri);

        return selectQuery;
    }

    /**
     * getNewProductList - Query to get Product Name,ProductID
     * 
     * @param affCrit
     *            - Affected Platform Criteria
     * @return - Query to get Product Name or ProductID
     */
    protected SelectQuery getNewProductList(Criteria affCrit) {

        // Only product name and id are selected and there is no DISTINCT, so a product appears
        // once for each matching NewPatchInfo and applicability row.
        String sourceMethod = "getNewProductList";
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("NewPatchInfo"));

        // NewPatchInfo joins to PatchApplicableDetails first, which supplies the PRODUCTID used to
        // reach Product.
        Join join3 = new Join("NewPatchInfo", "PatchApplicableDetails", new String[] { "PATCHID" },
                new String[] { "PATCHID" }, Join.INNER_JOIN);
        selectQuery.addJoin(join3);

        Join join2 = new Join("PatchApplicableDetails", "Product", new String[] { "PRODUCTID" },
                new String[] { "PRODUCTID" }, Join.INNER_JOIN);
        selectQuery.addJoin(join2);

        Join join1 = new Join("Product", "DCSupportedApplications", new String[] { "PRODUCTID" },
                new String[] { "PRODUCTID" }, Join.INNER_JOIN);
        selectQuery.addJoin(join1);

        // No ProductDetails column is selected; this inner join only drops products that have no
        // ProductDetails row.
        Join join4 = new Join("Product", "ProductDetails", new String[] { "PRODUCTID" },
                new String[] { "PRODUCTID" }, Join.INNER_JOIN);
        selectQuery.addJoin(join4);

        selectQuery.addSelectColumn(Column.getColumn("Product", "NAME"));
        selectQuery.addSelectColumn(Column.getColumn("Product", "PRODUCTID"));

        // When affCrit is null no criteria is set, so every new patch's products are listed.
        if (affCrit != null) {
            selectQuery.setCriteria(affCrit);
        }
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("Product", "NAME"), true));
        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, selectQuery.toString());

        return selectQuery;
    }

    /**
     * getProductList - Query to get list of Products Details
     * 
     * @param osType - when not null, the PMWinOS product id is also selected
     * @return Query to get the product list
     */
    protected SelectQuery getProductList(Integer osType) {

        // Only the nullness of osType is tested; its value does not change the query.
        String sourceMethod = "getProductList";
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DCSupportedApplications"));

        Join join1 = new Join("DCSupportedApplications", "Product", new String[] { "PRODUCTID" },
                new String[] { "PRODUCTID" }, Join.INNER_JOIN);

        selectQuery.addJoin(join1);

        Join join2 = new Join("Product", "ProductDetails", new String[] { "PRODUCTID" },
                new String[] { "PRODUCTID" }, Join.INNER_JOIN);
        selectQuery.addJoin(join2);

        // The join is a left join, so non-OS products still appear, with a null PMWinOS.PRODUCTID
        // beside them.
        if (osType != null) {
            Join join3 = new Join("Product", "PMWinOS", new String[] { "PRODUCTID" },
                    new String[] { "PRODUCTID" }, Join.LEFT_JOIN);

            selectQuery.addJoin(join3);
            selectQuery.addSelectColumn(Column.getColumn("PMWinOS", "PRODUCTID"));
        }

        // DCSupportedApplications.PRODUCTID and Product.PRODUCTID carry the same value through the
        // inner join; both are selected.
        selectQuery.addSelectColumn(Column.getColumn("DCSupportedApplications", "PRODUCTID"));
        selectQuery.addSelectColumn(Column.getColumn("Product", "NAME"));
        selectQuery.addSelectColumn(Column.getColumn("Product", "PRODUCTID"));

        selectQuery.addSortColumn(new SortColumn(Column.getColumn("Product", "NAME"), true));
        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, selectQuery.toString());

        return selectQuery;
    }

    /**
     * getPlatFormList - Query to get list of platforms
     * 
     * @return Query to get platform list
     */
    protected SelectQuery getPlatFormList() {

        // Single-table read of every platform id and name, ordered by PLATFORM_ID; no criteria is
        // set.
        String sourceMethod = "getPlatFormList";
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Platform"));

        selectQuery.addSelectColumn(Column.getColumn("Platform", "PLATFORM_ID"));
        selectQuery.addSelectColumn(Column.getColumn("Platform", "PLATFORM_NAME"));

        selectQuery.addSortColumn(new SortColumn(Column.getColumn("Platform", "PLATFORM_ID"), true));
        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, selectQuery.toString());

        return selectQuery;

    }

    /**
     * getPatchTypeList - Query to get list of patch types
     * 
     * @return Query to get update definitions
     */
    protected SelectQuery getPatchTypeList() {

        String sourceMethod = "getPatchTypeList";
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UpdateDefinition"));
        // The inner join keeps only update definitions that have at least one UpdateDefToPlatform
        // row, and with no DISTINCT a definition appears once per mapping row, e.g. twice when it
        // maps to two platforms.
        Join join1 = new Join("UpdateDefinition", "UpdateDefToPlatform",
                new String[] { "UPDATEID" }, new String[] { "UPDATEID" }, Join.INNER_JOIN);

        selectQuery.addJoin(join1);
        selectQuery.addSelectColumn(Column.getColumn("UpdateDefinition", "UPDATEID"));
        selectQuery.addSelectColumn(Column.getColumn("UpdateDefinition", "UPDATENAME"));

        selectQuery.addSortColumn(new SortColumn(Column.getColumn("UpdateDefinition", "UPDATEID"),
                true));
        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, selectQuery.toString());

        return selectQuery;
    }

    /**
     * getPatchSeveritysList - Query to get list of patch severities
     * 
     * @return Query to get severities
     */
    protected SelectQuery getPatchSeveritysList() {

        // Reads every severity's id, name and I18N column, ordered by SEVERITYID; no criteria is
        // set.
        String sourceMethod = "getPatchSeveritysList";
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PMSeverity"));

        selectQuery.addSelectColumn(Column.getColumn("PMSeverity", "SEVERITYID"));
        selectQuery.addSelectColumn(Column.getColumn("PMSeverity", "NAME"));
        selectQuery.addSelectColumn(Column.getColumn("PMSeverity", "I18N"));
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("PMSeverity", "SEVERITYID"), true));
        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, selectQuery.toString());

        return selectQuery;
    }

    /**
     * getPatchDetailsSQ - Query to get patchdetails based on the criteria
     * 
     * @param criteria - Criteria used to filter patch details
     * @return - Query to get patch details
     */
    protected SelectQuery getPatchDetailsSQ(Criteria criteria) {

        String sourceMethod = "getPatchDetailsSQ";
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Patch"));

        // Inner joins require PatchApplicableDetails, Product, PatchDetails, MSServicePack,
        // MSPatch and PMPatchLocation rows for a patch to appear; the left joins below leave their
        // columns null when no row matches.
        Join join3 = new Join("Patch", "PatchApplicableDetails", new String[] { "PATCHID" },
                new String[] { "PATCHID" }, Join.INNER_JOIN);
        Join join3a = new Join("PatchApplicableDetails", "Product", new String[] { "PRODUCTID" },
                new String[] { "PRODUCTID" }, Join.INNER_JOIN);
        Join join3b = new Join("Patch", "PatchDetails", new String[] { "PATCHID" },
                new String[] { "PATCHID" }, Join.INNER_JOIN);
        Join join4 = new Join("PatchApplicableDetails", "MSServicePack", new String[] {
                "SERVICEPACKID" }, new String[] { "SERVICEPACKID" }, Join.INNER_JOIN);
        Join join6 = new Join("Patch", "MSPatch", new String[] { "PATCHID" },
                new String[] { "PATCHID" }, Join.INNER_JOIN);
        Join join7 = new Join("Patch", "PMPatchLocation", new String[] { "PATCHID" },
                new String[] { "PATCHID" }, Join.INNER_JOIN);
        // PatchStoreLocation, PMPatchType and PMBulletin are left-joined so that a patch without
        // these rows is still returned.
        Join join8 = new Join("Patch", "PatchStoreLocation", new String[] { "PATCHID" },
                new String[] { "PATCHID" }, Join.LEFT_JOIN);
        Join join10 = new Join("Patch", "PMPatchType", new String[] { "PATCHID" },
                new String[] { "PATCHID" }, Join.LEFT_JOIN);
        Join join11 = new Join("Patch", "PMBulletin", new String[] { "BULLETINID" },
                new String[] { "BULLETINID" }, Join.LEFT_JOIN);
        // Location is reached through PMBulletin.BULLETINLOCATIONID, and as a left join its
        // columns are null when the bulletin or its location is missing.
        Join join12 = new Join("PMBulletin", "Location", new String[] { "BULLETINLOCATIONID" },
                new String[] { "LOCATIONID" }, Join.LEFT_JOIN);

        selectQuery.addJoin(join3);
        selectQuery.addJoin(join3a);
        selectQuery.addJoin(join3b);
        selectQuery.addJoin(join4);
        selectQuery.addJoin(join6);
        selectQuery.addJoin(join7);
        selectQuery.addJoin(join8);
        selectQuery.addJoin(join10);
        selectQuery.addJoin(join11);
        selectQuery.addJoin(join12);
        selectQuery.addSelectColumn(Column.getColumn("Patch", "PATCHID"));
        selectQuery.addSelectColumn(Column.getColumn("MSServicePack", "SERVICEPACKID"));
        selectQuery.addSelectColumn(Column.getColumn("Patch", "SEVERITYID"));
        selectQuery.addSelectColumn(Column.getColumn("Location", "LOCATIONID"));
        selectQuery.addSelectColumn(Column.getColumn("Product", "PRODUCTID"));
        selectQuery.addSelectColumn(Column.getColumn("Patch", "PATCHNAME"));
        selectQuery.addSelectColumn(Column.getColumn("Patch", "UNINSTALL_STATUS"));
        // Aliased PRODUCTNAME so the product name can be read by that alias in the result.
        selectQuery.addSelectColumn(Column.getColumn("Product", "NAME", "PRODUCTNAME"));
        selectQuery.addSelectColumn(Column.getColumn("Product", "VERSION"));
        selectQuery.addSelectColumn(Column.getColumn("MSServicePack", "SHORTNAME"));
        selectQuery.addSelectColumn(Column.getColumn("Patch", "NOREBOOT"));
        selectQuery.addSelectColumn(Column.getColumn("MSPatch", "SQNUMBER"));
        selectQuery.addSelectColumn(Column.getColumn("Patch", "BULLETINID"));
        selectQuery.addSelectColumn(Column.getColumn("Patch", "PATCHCOMMENT"));
        selectQuery.addSelectColumn(Column.getColumn("Patch", "PATCHLOCATIONID"));
        selectQuery.addSelectColumn(Column.getColumn("PMPatchLocation", "PATH"));
        selectQuery.addSelectColumn(Column.getColumn("Patch", "ISCONFIGURATION"));
        selectQuery.addSelectColumn(Column.getColumn("MSPatch", "CVEID"));
        selectQuery.addSelectColumn(Column.getColumn("MSPatch", "BUGTRAQID"));
        selectQuery.addSelectColumn(Column.getColumn("PatchStoreLocation", "STATUS_ID"));
        selectQuery.addSelectColumn(Column.getColumn("PatchStoreLocation", "PATCH_SIZE"));
        // The SUPERCEDEDBY column is read under the alias MSBULLETIN, so readers must use that
        // alias, not the column name.
        selectQuery.addSelectColumn(Column.getColumn("Patch", "SUPERCEDEDBY", "MSBULLETIN"));
        selectQuery.addSelectColumn(Column.getColumn("PMPatchType", "TYPE"));
        // Location.PATH is aliased LOCATIONPATH so it does not clash with PMPatchLocation.PATH,
        // selected above under the plain name PATH.
        selectQuery.addSelectColumn(Column.getColumn("Location", "PATH", "LOCATIONPATH"));
        selectQuery.addSelectColumn(Column.getColumn("PatchDetails", "DESCRIPTION"));
        selectQuery.addSelectColumn(Column.getColumn("PatchDetails", "RELEASEDTIME"));
        selectQuery.addSelectColumn(Column.getColumn("PatchDetails", "SUPPORTEDTIME"));
        // The affected criteria is fetched on every call, whether or not it is used below.
        Criteria affCrt = EPMCriteriaProvider.getInstance().getAffectedCriteria();

        // Only a non-null criteria gets the affected criteria ANDed in; when criteria is null,
        // setCriteria receives null and the affected criteria is not attached.
        if (criteria != null) {

            criteria = criteria.and(affCrt);
        }

        selectQuery.setCriteria(criteria);
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("Patch", "PATCHID"), true));
        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, selectQuery.toString());

        return selectQuery;
    }

    /**
     * getPatchesforBulletin - Query to get patches for a BulletinID
     *
     * @param crit - Criteria used to filter the patches
     * @return Query to get patch, product and service pack names
     */
    protected SelectQuery getPatchesforBulletin(Criteria crit) {

        String sourceMethod = "getPatchesforBulletin";
        SelectQuery sq = new SelectQueryImpl(Table.getTable("PMBulletin"));

        // The chain runs bulletin, patch, applicability, then service pack and product; every join
        // is inner, so a patch missing any link is left out.
        Join join1 = new Join("PMBulletin", "Patch", new String[] { "BULLETINID" },
                new String[] { "BULLETINID" }, Join.INNER_JOIN);
        Join join2 = new Join("Patch", "PatchApplicableDetails", new String[] { "PATCHID" },
                new String[] { "PATCHID" }, Join.INNER_JOIN);
        Join join3 = new Join("PatchApplicableDetails", "MSServicePack", new String[] {
                "SERVICEPACKID" }, new String[] { "SERVICEPACKID" }, Join.INNER_JOIN);
        Join join4 = new Join("PatchApplicableDetails", "Product", new String[] { "PRODUCTID" },
                new String[] { "PRODUCTID" }, Join.INNER_JOIN);

        sq.addJoin(join1);
        sq.addJoin(join2);
        sq.addJoin(join3);
        sq.addJoin(join4);

        // Product.NAME is aliased PRODUCTNAME, and the patch and product ids are selected as well,
        // so callers can match names back to ids.
        sq.addSelectColumn(Column.getColumn("Patch", "PATCHNAME"));
        sq.addSelectColumn(Column.getColumn("Product", "NAME", "PRODUCTNAME"));
        sq.addSelectColumn(Column.getColumn("MSServicePack", "SHORTNAME"));
        sq.addSelectColumn(Column.getColumn("Patch", "PATCHID"));
        sq.addSelectColumn(Column.getColumn("Product", "PRODUCTID"));
        sq.setCriteria(crit);
        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, sq.toString());

        return sq;
    }

    /**
     * getBulletInDetailsSQ - Query to get bulletin details with their patches
     *
     * @param criteria - Criteria used to filter bulletins, may be null
     * @return Query to get bulletin details
     */
    protected SelectQuery getBulletInDetailsSQ(Criteria criteria) {

        String sourceMethod = "getBulletInDetailsSQ";
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MSBulletin"));

        // MSBulletin and PMBulletin are joined on BULLETINID, and patches are reached from
        // PMBulletin; these three joins and the MSPatch join are inner.
        Join join1 = new Join("MSBulletin", "PMBulletin", new String[] { "BULLETINID" },
                new String[] { "BULLETINID" }, Join.INNER_JOIN);
        Join join2 = new Join("PMBulletin", "Patch", new String[] { "BULLETINID" },
                new String[] { "BULLETINID" }, Join.INNER_JOIN);
        Join join3 = new Join("Patch", "MSPatch", new String[] { "PATCHID" },
                new String[] { "PATCHID" }, Join.INNER_JOIN);
        Join join4 = new Join("Patch", "PMPatchType", new String[] { "PATCHID" },
                new String[] { "PATCHID" }, Join.LEFT_JOIN);
        // Both this Location join and the PMPatchType join are left joins, so a patch without a
        // type row or a bulletin without a location still appears, with nulls.
        Join join5 = new Join("PMBulletin", "Location", new String[] { "BULLETINLOCATIONID" },
                new String[] { "LOCATIONID" }, Join.LEFT_JOIN);

        selectQuery.addJoin(join1);
        selectQuery.addJoin(join2);
        selectQuery.addJoin(join3);
        selectQuery.addJoin(join4);
        selectQuery.addJoin(join5);

        selectQuery.addSelectColumn(Column.getColumn("Patch", "PATCHID"));
        // MSBulletin.BULLETINID is aliased ID so it does not clash with PMBulletin.BULLETINID,
        // which is also selected.
        selectQuery.addSelectColumn(Column.getColumn("MSBulletin", "BULLETINID", "ID"));
        selectQuery.addSelectColumn(Column.getColumn("MSPatch", "PATCHID"));
        selectQuery.addSelectColumn(Column.getColumn("PMBulletin", "BID"));
        selectQuery.addSelectColumn(Column.getColumn("PMBulletin", "BULLETINID"));
        selectQuery.addSelectColumn(Column.getColumn("PMBulletin", "DATEPOSTED"));
        selectQuery.addSelectColumn(Column.getColumn("PMBulletin", "DATEREVISED"));
        selectQuery.addSelectColumn(Column.getColumn("MSBulletin", "FAQPAGENAME"));
        selectQuery.addSelectColumn(Column.getColumn("MSPatch", "SQNUMBER"));
        selectQuery.addSelectColumn(Column.getColumn("Patch", "PATCHNAME"));
        selectQuery.addSelectColumn(Column.getColumn("PMBulletin", "TITLE"));
        selectQuery.addSelectColumn(Column.getColumn("PMBulletin", "SUMMARY"));
        // PMPatchType.PATCHID is null when the left join found no type row, which lets a reader
        // tell such patches apart from typed ones.
        selectQuery.addSelectColumn(Column.getColumn("PMPatchType", "PATCHID"));
        selectQuery.addSelectColumn(Column.getColumn("PMPatchType", "TYPE"));
        selectQuery.addSelectColumn(Column.getColumn("PMPatchType", "PLATFORM_ID"));
        selectQuery.addSelectColumn(Column.getColumn("Location", "LOCATIONID"));
        selectQuery.addSelectColumn(Column.getColumn("Location", "PATH"));

        // A null criteria leaves the query unfiltered, so every bulletin with its patches is read.
        if (criteria != null) {
            selectQuery.setCriteria(criteria);
        }
        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, selectQuery.toString());

        return selectQuery;
    }

    /**
     * Takes no criteria and sets none, so as built it covers every applicability row whose patch
     * and product rows exist; DISTINCT drops duplicate rows over the seven selected columns.
     */
    protected SelectQuery getQueryForDeclinePatches() {

        String sourceMethod = "getQueryForDeclinePatches";
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchApplicableDetails"));

        // Patch.PATCHID and PatchApplicableDetails.PATCHID, and likewise the two PRODUCTID
        // columns, carry equal values through the inner joins; each pair is selected.
        Join Join1 = new Join("PatchApplicableDetails", "Patch", new String[] { "PATCHID" },
                new String[] { "PATCHID" }, Join.INNER_JOIN);
        selectQuery.addJoin(Join1);

        selectQuery.addJoin(new Join("PatchApplicableDetails", "Product",
                new String[] { "PRODUCTID" }, new String[] { "PRODUCTID" }, Join.INNER_JOIN));

        selectQuery.addSelectColumn(Column.getColumn("Patch", "PATCHID"));
        selectQuery.addSelectColumn(Column.getColumn("Patch", "PATCHNAME"));
        selectQuery.addSelectColumn(Column.getColumn("Product", "PRODUCTID"));
        selectQuery.addSelectColumn(Column.getColumn("PatchApplicableDetails", "PRODUCTID"));
        selectQuery.addSelectColumn(Column.getColumn("PatchApplicableDetails", "PATCHID"));
        selectQuery.addSelectColumn(Column.getColumn("PatchApplicableDetails", "SERVICEPACKID"));
        selectQuery.addSelectColumn(Column.getColumn("PatchApplicableDetails", "CRTGROUPID"));
        selectQuery.setDistinct(true);

        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, selectQuery.toString());

        return selectQuery;
    }

    /**
     * Single-table read of patch id, name and FAMILYID over all patches, with DISTINCT and no
     * criteria.
     */
    protected SelectQuery getQueryForDeclineFamilyPatches() {

        String sourceMethod = "getQueryForDeclineFamilyPatches";

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Patch"));

        selectQuery.addSelectColumn(Column.getColumn("Patch", "PATCHID"));
        selectQuery.addSelectColumn(Column.getColumn("Patch", "PATCHNAME"));
        selectQuery.addSelectColumn(Column.getColumn("Patch", "FAMILYID"));
        // With PATCHID selected, DISTINCT removes only rows that are fully identical, so each
        // patch row still appears once.
        selectQuery.setDistinct(true);

        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, selectQuery.toString());

        return selectQuery;
    }

    /**
     * Counts PMPatchType rows per platform. Example: rows (patch 1, platform 1), (patch 2,
     * platform 1), (patch 3, platform 2) give (platform 1, 2) and (platform 2, 1).
     */
    protected SelectQuery getQueryForPlatForm() {

        String sourceMethod = "getQueryForPlatForm";

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PMPatchType"));

        selectQuery.addSelectColumn(Column.getColumn("PMPatchType", "PLATFORM_ID"));
        selectQuery.addSelectColumn(Column.getColumn("PMPatchType", "PATCHID").count());
        // Grouping on PLATFORM_ID is what turns the count above into one count per platform
        // instead of one total.
        selectQuery.addGroupByColumn(Column.getColumn("PMPatchType", "PLATFORM_ID"));

        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, selectQuery.toString());

        return selectQuery;
    }

    /**
     * Counts PMPatchType rows per PATCHID; a patch with two type rows gives a count of 2, so a
     * count above 1 marks a patch with several type rows. The log tag here is "getQueryForType",
     * not the method name, so searches of the debug log must use that tag.
     */
    protected SelectQuery getQueryForPatchType() {

        String sourceMethod = "getQueryForType";

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PMPatchType"));

        selectQuery.addSelectColumn(Column.getColumn("PMPatchType", "PATCHID"));
        // The grouping column is also selected, so each result row holds a patch id and its row
        // count.
        selectQuery.addSelectColumn(Column.getColumn("PMPatchType", "PATCHID").count());
        selectQuery.addGroupByColumn(Column.getColumn("PMPatchType", "PATCHID"));

        SyMLogger.debug(PM_LOGGER, SOURCE_CLASS, sourceMethod, selectQuery.toString());

        return selectQuery;
    }

    /**
     * Returns patch id, bulletin id, download status, patch location name, reboot flag and
     * severity, filtered by criteria when it is not null. The inner join requires a
     * PMPatchLocation row; PatchStoreLocation is left-joined, so its STATUS_ID, read as
     * DOWNLOADTASKSTATUS, is null when there is no row.
     */
    protected SelectQuery getPatchSearchQuery(Criteria criteria) {

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Patch"));

        // Both joins link on PATCHID from Patch, so a patch with one PMPatchLocation row and one
        // or no PatchStoreLocation row gives one result row.
        Join join1 = new Join("Patch", "PMPatchLocation", new String[] { "PATCHID" },
                new String[] { "PATCHID" }, Join.INNER_JOIN);
        Join join2 = new Join("Patch", "PatchStoreLocation", new String[] { "PATCHID" },
                new String[] { "PATCHID" }, Join.LEFT_JOIN);

        selectQuery.addJoin(join1);
        selectQuery.addJoin(join2);

        // A null criteria leaves the query unfiltered, so every patch with a location row is read.
        if (criteria != null) {
            selectQuery.setCriteria(criteria);
        }

        // The column is built with the alias PATCHID, and setColumnAlias sets that same alias
        // again.
        Column col1 = new Column("Patch", "PATCHID", "PATCHID");
        col1.setColumnAlias("PATCHID");
        Column col2 = Column.getColumn("Patch", "BULLETINID");
        Column col3 = Column.getColumn("PMPatchLocation", "PATCHNAME");
        Column col4 = Column.getColumn("PatchStoreLocation", "STATUS_ID", "DOWNLOADTASKSTATUS");
        Column col5 = Column.getColumn("Patch", "SEVERITYID");
        Column col6 = Column.getColumn("Patch", "NOREBOOT");

        // The columns are added in the order col1, col2, col4, col3, col6, col5, not in
        // declaration order, so result positions run id, bulletin, download status, name, reboot
        // flag, severity.
        selectQuery.addSelectColumn(col1);
        selectQuery.addSelectColumn(col2);
        selectQuery.addSelectColumn(col4);
        selectQuery.addSelectColumn(col3);
        selectQuery.addSelectColumn(col6);
        selectQuery.addSelectColumn(col5);

        return selectQuery;
    }

}
