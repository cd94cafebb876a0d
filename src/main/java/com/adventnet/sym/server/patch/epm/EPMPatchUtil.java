/*
 * Nearly every method is a static query built from the private helpers: get reads a table by
 * criteria, values collects one column's distinct values, first takes the earliest, and count
 * counts rows. Read errors are logged and become null, an empty list or zero instead of
 * exceptions. Writes go through upsert, delete, a batch update, or PatchUtil's parameter store.
 * Two static lists cache unsupported patches and products, filled on first use and cleared
 * together by removeValNotRequiredPatches. getInstance shares one object, though all members are
 * static.
 */
package com.adventnet.sym.server.patch.epm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Patch data of the patch database: patch, product, service pack and severity names,
 * dependency and post-dependency patches, the patch and file store, download counts and the
 * caches of unsupported patches and products.
 */
public class EPMPatchUtil
{
    private static Logger logger = Logger.getLogger("PatchMgmtLogger");
    private static EPMPatchUtil epmPatchUtil = null;
    /** PatchStoreLocation STATUS_ID values. */
    public static final int DOWNLOADED = 221, DOWNLOAD_FAILED = com.adventnet.sym.server.status.StatusConstants.PATCH_DLOAD_FAIL,
            NOT_DOWNLOADED = com.adventnet.sym.server.status.StatusConstants.PATCH_YET_TO_DLOAD;
    /**
     * Cache behind getNotSupportedPatchesFromCache; null means not loaded yet, and
     * removeValNotRequiredPatches sets it back to null.
     */
    private static ArrayList notSupportedPatches = null;
    /**
     * Cache behind getNotSupportedProductsFromCache, cleared together with the patch cache.
     */
    private static ArrayList notSupportedProducts = null;

    /**
     * Creates the instance on the first call and returns the same object afterwards; since every
     * method is static, the instance holds no state.
     */
    public static EPMPatchUtil getInstance()
    {
        if (epmPatchUtil == null) {
            epmPatchUtil = new EPMPatchUtil();
        }
        return epmPatchUtil;
    }

    /**
     * Equality criteria on table.col; callers chain several of these with and() when more than one
     * column must match.
     */
    private static Criteria eq(String table, String col, Object value)
    {
        return new Criteria(Column.getColumn(table, col), value, QueryConstants.EQUAL);
    }

    /**
     * IN criteria; callers pass an array of candidate values, converting lists with toArray first.
     */
    private static Criteria in(String table, String col, Object values)
    {
        return new Criteria(Column.getColumn(table, col), values, QueryConstants.IN);
    }

    /**
     * A null criteria is how callers such as getAllPatchesCount and getLastBulletinDate read the
     * whole table. Any failure is logged and null returned, so every caller must handle null.
     */
    private static DataObject get(String table, Criteria criteria)
    {
        try {
            return SyMUtil.getPersistence().get(table, criteria);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read " + table, ex);
            return null;
        }
    }

    /**
     * Returns the column's distinct non-null values in the order the rows come back, and never
     * null: an unreadable table gives an empty list. Example: rows with LANGUAGEID 1, 3, 1 and
     * null give [1, 3].
     */
    private static List values(String table, Criteria criteria, String col)
    {
        List list = new ArrayList();
        DataObject dobj = get(table, criteria);
        try {
            if (dobj != null) {
                for (Iterator it = dobj.getRows(table); it.hasNext();) {
                    Object v = ((Row) it.next()).get(col);
                    if (v != null && !list.contains(v)) {
                        list.add(v);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read " + table, ex);
        }
        return list;
    }

    /**
     * Null when no row matches or the column is null in every matching row; with several matches
     * the value from the earliest row wins.
     */
    private static Object first(String table, Criteria criteria, String col)
    {
        List list = values(table, criteria, col);
        return list.isEmpty() ? null : list.get(0);
    }

    private static String str(Object o)
    {
        return o == null ? null : o.toString();
    }

    /**
     * When get returns null, the exception from getRows is logged and 0 is returned, so a failed
     * read looks the same as a table with no matching rows.
     */
    private static int count(String table, Criteria criteria)
    {
        int n = 0;
        DataObject dobj = get(table, criteria);
        try {
            for (Iterator it = dobj.getRows(table); it.hasNext(); it.next()) {
                n++;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot count " + table, ex);
        }
        return n;
    }

    /**
     * Failures are only logged, so callers cannot tell whether anything was removed.
     */
    private static void delete(Criteria criteria)
    {
        try {
            DataAccess.delete(criteria);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot delete", ex);
        }
    }

    /**
     * colValues alternates column name and value, e.g. ("PATCHID", 7L, "VERSION", 2) sets two
     * columns. When key matches no row a new row is added; otherwise only the first matching row
     * is changed. An odd count of colValues throws inside the loop, before the update, so that
     * case and any persistence failure are logged and nothing is written.
     */
    public static void upsert(String table, Criteria key, Object... colValues)
    {
        try {
            DataObject dobj = DataAccess.get(table, key);
            Row row = dobj.isEmpty() ? new Row(table) : dobj.getFirstRow(table);
            for (int i = 0; i < colValues.length; i += 2) {
                row.set((String) colValues[i], colValues[i + 1]);
            }
            if (dobj.isEmpty()) {
                dobj.addRow(row);
            } else {
                dobj.updateRow(row);
            }
            // A single update writes either the new row or the changed one.
            DataAccess.update(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot update " + table, ex);
        }
    }

    // ---- names ---------------------------------------------------------------------------

    public static String getPatchName(Long patchId)
    {
        // Null when the patch is unknown or its table cannot be read.
        return str(first("Patch", eq("Patch", "PATCHID", patchId), "PATCHNAME"));
    }

    public static String getUpdateName(Long patchId)
    {
        // The bulletin id names the update when the Patch row has one; a patch without BULLETINID
        // falls back to its PATCHNAME.
        String bulletin = str(first("Patch", eq("Patch", "PATCHID", patchId), "BULLETINID"));
        return bulletin == null ? getPatchName(patchId) : bulletin;
    }

    public static String getDownloadPatchName(Long patchId, Integer languageId)
    {
        // Patch and language must both match; the first matching FILE_NAME is returned.
        return str(first("PMPatchLocation", eq("PMPatchLocation", "PATCHID", patchId).and(eq("PMPatchLocation", "LANGUAGEID", languageId)), "FILE_NAME"));
    }

    public static String getProductName(Integer productId) throws DataAccessException
    {
        // Unlike the other name lookups, this reads directly and lets DataAccessException
        // propagate instead of returning null.
        return str(SyMUtil.getPersistence().get("Product", eq("Product", "PRODUCTID", productId)).getFirstValue("Product", "NAME"));
    }

    public static String getServicePackName(Integer servicePackId)
    {
        return str(first("MSServicePack", eq("MSServicePack", "SERVICEPACKID", servicePackId), "NAME"));
    }

    public static String getSPShortName(Integer servicePackId)
    {
        return str(first("MSServicePack", eq("MSServicePack", "SERVICEPACKID", servicePackId), "SHORTNAME"));
    }

    public static Integer getServicePackId(String name, int productId)
    {
        Object v = first("MSServicePack", eq("MSServicePack", "NAME", name).and(eq("MSServicePack", "PRODUCTID", productId)), "SERVICEPACKID");
        // SERVICEPACKID may come back as any Number and is narrowed to int; name and product must
        // both match, otherwise the result is null.
        return v == null ? null : ((Number) v).intValue();
    }

    public static String getSeverityName(Integer severityId)
    {
        return str(first("PMSeverity", eq("PMSeverity", "SEVERITYID", severityId), "NAME"));
    }

    public static Integer getOSLangIdFromAbbrv(String abbreviation)
    {
        Object v = first("OSLanguage", eq("OSLanguage", "ABBREVIATION", abbreviation), "LANGUAGEID");
        return v == null ? null : ((Number) v).intValue();
    }

    /** The OS flavour of the product; -1 when unknown. */
    public static int getOSFlavorID(int productId)
    {
        Object v = first("ProductToFlavor", eq("ProductToFlavor", "PRODUCTID", productId), "FLAVORID");
        return v == null ? -1 : ((Number) v).intValue();
    }

    public static String getLanguagesSupported(long patchId)
    {
        StringBuilder sb = new StringBuilder();
        for (Object id : values("PMPatchLocation", eq("PMPatchLocation", "PATCHID", patchId), "LANGUAGEID")) {
            // Joins the distinct language ids with commas, with none before the first: ids 1 and 3
            // give "1,3", and no rows give an empty string.
            sb.append(sb.length() == 0 ? "" : ",").append(id);
        }
        return sb.toString();
    }

    public static String getPatchCrawlerParamsValue(String name)
    {
        return PatchUtil.getInstance().getPatchCrawlerParameter(name);
    }

    public static Long[] getLongArrayForStringArray(String[] values)
    {
        Long[] result = new Long[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each entry is trimmed before parsing, so {" 12", "7 "} becomes {12, 7}; a
            // non-numeric entry throws NumberFormatException.
            result[i] = Long.valueOf(values[i].trim());
        }
        return result;
    }

    // ---- descriptions --------------------------------------------------------------------

    private static LinkedHashMap patchDetails(Long patchId)
    {
        // Copies every non-null column of the first PatchDetails row, keyed by column name in
        // column order. It then always adds PATCHNAME from the Patch table, which may be null, so
        // an unknown patch yields a map holding only PATCHNAME.
        LinkedHashMap map = new LinkedHashMap();
        DataObject dobj = get("PatchDetails", eq("PatchDetails", "PATCHID", patchId));
        try {
            if (dobj != null && !dobj.isEmpty()) {
                Row row = dobj.getFirstRow("PatchDetails");
                for (Object col : row.getColumns()) {
                    if (row.get((String) col) != null) {
                        map.put(col, row.get((String) col));
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read patch details", ex);
        }
        map.put("PATCHNAME", getPatchName(patchId));
        return map;
    }

    /** The patch's description text. */
    public static String getPatchDescription(Long patchId)
    {
        Object v = patchDetails(patchId).get("DESCRIPTION");
        return v == null ? null : v.toString();
    }

    public static LinkedHashMap getPatchDescription(Long[] patchIds)
    {
        // Gives the same result as getMissingPatchDescription.
        return getMissingPatchDescription(patchIds);
    }

    public static LinkedHashMap getMissingPatchDescription(Long[] patchIds)
    {
        LinkedHashMap map = new LinkedHashMap();
        // The map is keyed by patch id in input order; a repeated id keeps its first position.
        for (Long id : patchIds) {
            map.put(id, patchDetails(id));
        }
        return map;
    }

    public static List getFileDescription(Long[] fileIds)
    {
        List list = new ArrayList();
        DataObject dobj = get("DependencyFiles", in("DependencyFiles", "FILE_ID", fileIds));
        try {
            // Unlike patchDetails, every column is copied, null values included, with one map per
            // DependencyFiles row; a failed read is logged and leaves the list empty.
            for (Iterator it = dobj.getRows("DependencyFiles"); it.hasNext();) {
                Row row = (Row) it.next();
                HashMap map = new HashMap();
                for (Object col : row.getColumns()) {
                    map.put(col, row.get((String) col));
                }
                list.add(map);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read file details", ex);
        }
        return list;
    }

    public static Hashtable getPacDetails(Object patchId)
    {
        Hashtable table = new Hashtable();
        // The id goes through its text, so Integer 42 and the string "42" both become 42L; text
        // that is not a number throws NumberFormatException.
        table.putAll(patchDetails(Long.valueOf(String.valueOf(patchId))));
        return table;
    }

    // ---- counts --------------------------------------------------------------------------

    public static String getAllPatchesCount()
    {
        // A null criteria counts every Patch row, and the count is returned as text.
        return String.valueOf(count("Patch", null));
    }

    public static String getNewPatchesCount()
    {
        String last = PatchUtil.getInstance().getPatchReportParameter("LATEST_DB_UPDATED_TIME");
        // Counts patches released within the day before the last database update: with
        // LATEST_DB_UPDATED_TIME 1000000000, since is 1000000000 - 86400000 = 913600000. With no
        // stored time since is 0, so every release time from 0 on counts.
        long since = last == null ? 0 : Long.parseLong(last) - 24L * 3600 * 1000;
        return String.valueOf(count("PatchDetails", new Criteria(Column.getColumn("PatchDetails", "RELEASEDTIME"), since, QueryConstants.GREATER_EQUAL)));
    }

    public static Integer getDownloadPatchesCount()
    {
        return count("PatchStoreLocation", eq("PatchStoreLocation", "STATUS_ID", DOWNLOADED));
    }

    public static int getDownloadFailedPatchesCount()
    {
        return count("PatchStoreLocation", eq("PatchStoreLocation", "STATUS_ID", DOWNLOAD_FAILED));
    }

    public static int getPMPatchRecordCount(Object[] patchIds, int languageId)
    {
        // Counts location rows for the given patches in the one language only.
        return count("PMPatchLocation", in("PMPatchLocation", "PATCHID", patchIds).and(eq("PMPatchLocation", "LANGUAGEID", languageId)));
    }

    public static int getPatchStoreLocationCount(String location)
    {
        return count("PatchStoreLocation", eq("PatchStoreLocation", "STORE_PATH", location));
    }

    public static HashMap getSeverityWisePatchCount(Object[] patchIds)
    {
        HashMap map = new HashMap();
        DataObject dobj = get("Patch", in("Patch", "PATCHID", patchIds));
        try {
            for (Iterator it = dobj.getRows("Patch"); it.hasNext();) {
                Object sev = ((Row) it.next()).get("SEVERITYID");
                // Tallies patches per SEVERITYID: severities 2, 2 and 4 give {2=2, 4=1}. A null
                // severity is counted under a null key, and a failed read leaves the map empty.
                map.put(sev, (Integer) map.getOrDefault(sev, 0) + 1);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot count patches by severity", ex);
        }
        return map;
    }

    public static Long getLastBulletinDate()
    {
        Long max = null;
        for (Object v : values("PatchDetails", null, "RELEASEDTIME")) {
            // Keeps the largest numeric RELEASEDTIME across all PatchDetails rows; the result is
            // null when no row has one.
            if (v instanceof Number && (max == null || ((Number) v).longValue() > max)) {
                max = ((Number) v).longValue();
            }
        }
        return max;
    }

    public static JSONObject getDownloadErrorCodesJson()
    {
        JSONObject json = new JSONObject();
        DataObject dobj = get("PatchDownloadErrorCodes", null);
        try {
            for (Iterator it = dobj.getRows("PatchDownloadErrorCodes"); it.hasNext();) {
                Row row = (Row) it.next();
                // Error codes become text keys, e.g. code 5 becomes "5"; a later row with the same
                // code replaces the earlier remark.
                json.put(String.valueOf(row.get("ERROR_CODE")), row.get("REMARKS"));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read download error codes", ex);
        }
        return json;
    }

    // ---- dependencies --------------------------------------------------------------------

    public static DataObject getPatchDependencyDOForPatchIDS(Object[] patchIds)
    {
        // Returns null rather than an empty data object when the read fails; the two methods below
        // behave the same way.
        return get("PatchDeployDependency", in("PatchDeployDependency", "PATCHID", patchIds));
    }

    public static DataObject getPatchPostDependencyDOForPatchIDS(Object[] patchIds)
    {
        return get("PostDependencyPatch", in("PostDependencyPatch", "PATCHID", patchIds));
    }

    public static DataObject getSPDependencyDOForSpIDS(Object[] servicePackIds)
    {
        return get("SPDependency", in("SPDependency", "SERVICEPACKID", servicePackIds));
    }

    /** Patches that need the given dependency patches. */
    public static List getActualPatchesForDependencyPatches(Long[] dependencyIds)
    {
        // Reverse lookup: rows whose DEPENDENCYPATCHID is among the given ids, returning their
        // PATCHID values without duplicates.
        return values("PatchDeployDependency", in("PatchDeployDependency", "DEPENDENCYPATCHID", dependencyIds), "PATCHID");
    }

    public static List getActualPatchesForPostDependencyPatches(Long[] postIds)
    {
        // Reverse lookup over post-install patches, returning the distinct patches that list any
        // of the given ids.
        return values("PostDependencyPatch", in("PostDependencyPatch", "POSTINSTALLPATCHID", postIds), "PATCHID");
    }

    public static ArrayList getPreDependencyPatchesList(ArrayList patchIds)
    {
        // Forward lookup: the distinct dependency patch ids of the given patches, copied into a
        // new ArrayList.
        return new ArrayList(values("PatchDeployDependency", in("PatchDeployDependency", "PATCHID", patchIds.toArray()), "DEPENDENCYPATCHID"));
    }

    public static ArrayList getPostDependencyPatchesList(ArrayList patchIds)
    {
        return new ArrayList(values("PostDependencyPatch", in("PostDependencyPatch", "PATCHID", patchIds.toArray()), "POSTINSTALLPATCHID"));
    }

    public static List getPatchesForProdAndServicePack(Integer productId, Integer servicePackId)
    {
        // Product and service pack must both match.
        return values("PatchApplicableDetails", eq("PatchApplicableDetails", "PRODUCTID", productId).and(eq("PatchApplicableDetails", "SERVICEPACKID", servicePackId)), "PATCHID");
    }

    public static ArrayList getCompleteSupersededPatches()
    {
        return new ArrayList(values("Patch", eq("Patch", "ISSUPERCEDED", true), "PATCHID"));
    }

    public static boolean isOfficePatchSelected(Long collectionId)
    {
        // True as soon as one patch in the collection has a name containing "office" in any letter
        // case; patches without a name are skipped, and ids are cast to Long.
        List patches = values("CollectionToPatch", eq("CollectionToPatch", "COLLECTION_ID", collectionId), "PATCHID");
        for (Object id : patches) {
            String name = getPatchName((Long) id);
            if (name != null && name.toLowerCase().contains("office")) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasEntryInPMPatchActions(long patchId)
    {
        return count("PMPatchActions", eq("PMPatchActions", "PATCHID", patchId)) > 0;
    }

    public static boolean isUninstallSupport(long patchId)
    {
        Object v = first("Patch", eq("Patch", "PATCHID", patchId), "UNINSTALL_STATUS");
        // Only an UNINSTALL_STATUS of exactly 1 means support; a missing row or a null value reads
        // as false.
        return v != null && ((Number) v).intValue() == 1;
    }

    public static String[] getUnInstallSupportedList(Long[] patchIds, Long customerId, Long resourceId)
    {
        List list = new ArrayList();
        // Keeps the input order and returns supported ids as decimal text.
        for (Long id : patchIds) {
            if (isUninstallSupport(id)) {
                list.add(String.valueOf(id));
            }
        }
        return (String[]) list.toArray(new String[0]);
    }

    public static String[] getDeclinedUninstallSupportedList(Long[] patchIds, Long customerId)
    {
        // First narrows the ids to those with a PatchDeclineDetails row, then applies the
        // uninstall check; the declined ids go into a Long array, so the stored PATCH_ID values
        // must be Long.
        List declined = values("PatchDeclineDetails", in("PatchDeclineDetails", "PATCH_ID", patchIds), "PATCH_ID");
        return getUnInstallSupportedList((Long[]) declined.toArray(new Long[0]), customerId, null);
    }

    // ---- store ---------------------------------------------------------------------------

    public static Long getPatchLocationId(long patchId, int languageId)
    {
        // Patch and language must both match; null when there is no location row.
        Object v = first("PMPatchLocation", eq("PMPatchLocation", "PATCHID", patchId).and(eq("PMPatchLocation", "LANGUAGEID", languageId)), "LOCATION_ID");
        return v == null ? null : ((Number) v).longValue();
    }

    public static Long getFileIdForPatch(Long patchId, Integer languageId)
    {
        // Returns the first FILE_ID mapped to the patch in PatchToDepFiles.
        Object v = first("PatchToDepFiles", eq("PatchToDepFiles", "PATCHID", patchId), "FILE_ID");
        return v == null ? null : ((Number) v).longValue();
    }

    public static String getFileStoreLocation(Long fileId)
    {
        return str(first("FileStoreLocation", eq("FileStoreLocation", "FILE_ID", fileId), "STORE_PATH"));
    }

    public static String getPatchStoreLocation(Criteria criteria)
    {
        // The caller builds the criteria; the result is the first STORE_PATH among the matching
        // rows, or null.
        return str(first("PatchStoreLocation", criteria, "STORE_PATH"));
    }

    public static boolean fileHasOtherPatchStoreEntries(Long fileId)
    {
        // More than one PatchToDepFiles row refers to the file, so dropping one mapping still
        // leaves it in use.
        return count("PatchToDepFiles", eq("PatchToDepFiles", "FILE_ID", fileId)) > 1;
    }

    public static boolean fileHasOtherDSStoreEntries(Long fileId, Long dsId)
    {
        // True when some row for the file belongs to a DS_ID other than dsId.
        return count("DSFileStoreLocation", eq("DSFileStoreLocation", "FILE_ID", fileId).and(new Criteria(Column.getColumn("DSFileStoreLocation", "DS_ID"), dsId, QueryConstants.NOT_EQUAL))) > 0;
    }

    /** Whether every patch of the list is downloaded to the store (STATUS_ID 221). */
    public static boolean getPatchStatusInStore(ArrayList patchIds)
    {
        // A null or empty list counts as fully downloaded.
        if (patchIds == null || patchIds.isEmpty()) {
            return true;
        }
        List downloaded = values("PatchStoreLocation", in("PatchStoreLocation", "PATCHID", patchIds.toArray()).and(eq("PatchStoreLocation", "STATUS_ID", DOWNLOADED)), "PATCHID");
        // Only patches with a DOWNLOADED row qualify, and a single missing id makes the result
        // false. The ids must have the same type as the stored PATCHID values for containsAll to
        // match them.
        return downloaded.containsAll(patchIds);
    }

    /**
     * Maps each patch id to the STATUS_ID of its store row; with several rows for one patch the
     * last row read wins, and patches with no row are absent.
     */
    private static HashMap storeStatus(ArrayList patchIds)
    {
        HashMap map = new HashMap();
        DataObject dobj = get("PatchStoreLocation", in("PatchStoreLocation", "PATCHID", patchIds.toArray()));
        try {
            for (Iterator it = dobj.getRows("PatchStoreLocation"); it.hasNext();) {
                Row row = (Row) it.next();
                map.put(row.get("PATCHID"), row.get("STATUS_ID"));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read patch store", ex);
        }
        return map;
    }

    /**
     * Returns the table's rows whose column holds a patch that is not DOWNLOADED in the store.
     * With no downloaded patches at all the criteria stays null, which reads every row instead of
     * building a NOT_IN over an empty array.
     */
    private static DataObject notDownloaded(String table, String col)
    {
        List downloaded = values("PatchStoreLocation", eq("PatchStoreLocation", "STATUS_ID", DOWNLOADED), "PATCHID");
        Criteria c = downloaded.isEmpty() ? null : new Criteria(Column.getColumn(table, col), downloaded.toArray(), QueryConstants.NOT_IN);
        return get(table, c);
    }

    public static DataObject getNotDownloadedMissingPatchDO()
    {
        return notDownloaded("AffectedPatchStatus", "PATCH_ID");
    }

    public static DataObject getNotDownloadedDepMissingPatchDO()
    {
        return notDownloaded("PatchDeployDependency", "DEPENDENCYPATCHID");
    }

    public static DataObject getNotDownloadedPostDepMissingPatchDO()
    {
        return notDownloaded("PostDependencyPatch", "POSTINSTALLPATCHID");
    }

    public static DataObject getNotDownloadedDepFileMissingPatchDO()
    {
        // Returns file store entries in any state other than DOWNLOADED.
        return get("FileStoreLocation", new Criteria(Column.getColumn("FileStoreLocation", "STATUS_ID"), DOWNLOADED, QueryConstants.NOT_EQUAL));
    }

    public static void updateDownloadHistoryWithStoreData(Long taskHistoryId, ArrayList patchIds)
    {
        // Writes one PatchDownloadHistory row per patch for the task, keyed by task history id and
        // patch id, so a second run updates rather than duplicates. A patch with no store row gets
        // a null STATUS_ID.
        HashMap status = storeStatus(patchIds);
        for (Object id : patchIds) {
            upsert("PatchDownloadHistory", eq("PatchDownloadHistory", "TASK_HISTORY_ID", taskHistoryId).and(eq("PatchDownloadHistory", "PATCH_ID", id)),
                    "TASK_HISTORY_ID", taskHistoryId, "PATCH_ID", id, "STATUS_ID", status.get(id));
        }
    }

    /** Sets failed downloads back to not downloaded so that they are fetched again. */
    public static void reDownloadUpdatedPatchesAndFiles()
    {
        try {
            // Reads through DataAccess so the rows can be changed in place and written back in one
            // update; only PatchStoreLocation rows are reset, and a failure is only logged.
            DataObject dobj = DataAccess.get("PatchStoreLocation", eq("PatchStoreLocation", "STATUS_ID", DOWNLOAD_FAILED));
            for (Iterator it = dobj.getRows("PatchStoreLocation"); it.hasNext();) {
                Row row = (Row) it.next();
                row.set("STATUS_ID", NOT_DOWNLOADED);
                dobj.updateRow(row);
            }
            DataAccess.update(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot reset failed downloads", ex);
        }
    }

    /** Checks the uploaded patch file against the checksum kept for the patch. */
    public static boolean validateCheckSumForUploadPatch(Long patchId, int languageId, String fileName)
    {
        String expected = str(first("PMPatchLocation", eq("PMPatchLocation", "PATCHID", patchId).and(eq("PMPatchLocation", "LANGUAGEID", languageId)), "CHECKSUM"));
        // With no checksum on record, the upload is accepted.
        if (expected == null) {
            return true;
        }
        // Picks the algorithm from the length of the stored hex digest: 32 characters mean MD5, 40
        // mean SHA-1, and any other length SHA-256. The comparison ignores letter case.
        String type = expected.length() == 32 ? "MD5" : expected.length() == 40 ? "SHA-1" : "SHA-256";
        return expected.equalsIgnoreCase(PatchUtil.getInstance().getCheckSumByType(fileName, type));
    }

    public static void deletePatchDataFolder()
    {
        // The folder is patch-data under the server.home system property, or under the working
        // directory when that is unset. Only its direct entries are deleted; File.delete leaves
        // non-empty subdirectories, its result is ignored, and the folder itself stays.
        File dir = new File(System.getProperty("server.home", "."), "patch-data");
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public static void deleteBinaryModifiedTime(long patchId, int languageId)
    {
        // The parameter key joins patch and language, so patch 101 in language 3 uses
        // BINARY_MODIFIED_101_3.
        PatchUtil.getInstance().deletePatchDBDetailsParam("BINARY_MODIFIED_" + patchId + "_" + languageId);
    }

    // ---- versions, products --------------------------------------------------------------

    public static void addOrUpdatePatchVersion(Long patchId, Integer version)
    {
        // The key is PATCHID alone, so each patch holds one version, which each call replaces.
        upsert("PatchVersion", eq("PatchVersion", "PATCHID", patchId), "PATCHID", patchId, "VERSION", version);
    }

    public static void deletePatchVersion(Long patchId, Integer version)
    {
        // Removes every PatchVersion row of the patch.
        delete(eq("PatchVersion", "PATCHID", patchId));
    }

    public static void addOrUpdateProductVersion(Integer productId)
    {
        // Stores the current time in milliseconds as text under PRODUCT_VERSION_ and the id, e.g.
        // PRODUCT_VERSION_5 for product 5.
        PatchUtil.getInstance().setPatchDBParam("PRODUCT_VERSION_" + productId, String.valueOf(System.currentTimeMillis()));
    }

    public static void addOrUpdateProductData(Integer productId)
    {
        addOrUpdateProductVersion(productId);
    }

    public static void addOrUpdateDeletedPatches(String patchIds)
    {
        // The whole text replaces any earlier DELETED_PATCHES value.
        PatchUtil.getInstance().setPatchDBParam("DELETED_PATCHES", patchIds);
    }

    public static void deletedPatchesTableCleanup(Criteria criteria)
    {
        // The caller's criteria chooses both table and rows; failures are only logged.
        delete(criteria);
    }

    public static void deletedDepPatchesTableCleanup(Criteria criteria)
    {
        delete(criteria);
    }

    public static void addOrUpdateServerApplications()
    {
        PatchUtil.getInstance().generateServerAppsXMLPostDBSync();
    }

    public static void generateServerApplicationsXML()
    {
        PatchUtil.getInstance().generateServerAppsXMLPostDBSync();
    }

    public static void removeValNotRequiredPatches()
    {
        // Clears both caches, so the next cached read queries the database again.
        notSupportedPatches = null;
        notSupportedProducts = null;
    }

    /** Patches released after the time given (milliseconds, as text). */
    public static DataObject getLatestUpdates(String since)
    {
        // Strictly after: a patch released exactly at the given time is left out. Non-numeric text
        // throws NumberFormatException before any read.
        return get("PatchDetails", new Criteria(Column.getColumn("PatchDetails", "RELEASEDTIME"), Long.parseLong(since), QueryConstants.GREATER_THAN));
    }

    /** Products added after the time given (milliseconds, as text). */
    public static DataObject getLatestApplications(String since)
    {
        // Uses the same strict comparison as getLatestUpdates, applied to ADDED_TIME.
        return get("ProductDetails", new Criteria(Column.getColumn("ProductDetails", "ADDED_TIME"), Long.parseLong(since), QueryConstants.GREATER_THAN));
    }

    public static List getOfflineMetaDataDetails()
    {
        List list = new ArrayList();
        java.util.Properties props = PatchUtil.getInstance().getPatchDBParams();
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith("OFFLINE_META_")) {
                // Keeps only parameters whose names start with OFFLINE_META_, so OFFLINE_META_SIZE
                // with value 10 becomes "SIZE=10"; entries come in no set order.
                list.add(key.substring("OFFLINE_META_".length()) + "=" + props.getProperty(key));
            }
        }
        return list;
    }

    // ---- unsupported patches and products ------------------------------------------------

    public static ArrayList getNotSupportedPatches()
    {
        // Returns patches whose PMPatchType STATUS is not among the supported types PatchUtil
        // reports.
        return new ArrayList(values("PMPatchType", new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.NOT_IN), "PATCHID"));
    }

    public static ArrayList getNotSupportedPatchesFromCache()
    {
        // Loaded once; later calls return the same list object, so any change a caller makes to it
        // stays in the cache.
        if (notSupportedPatches == null) {
            notSupportedPatches = getNotSupportedPatches();
        }
        return notSupportedPatches;
    }

    public static ArrayList getNotSupportedProducts()
    {
        // Returns products whose ProductDetails TYPE is 0.
        return new ArrayList(values("ProductDetails", eq("ProductDetails", "TYPE", 0), "PRODUCTID"));
    }

    public static ArrayList getNotSupportedProductsFromCache()
    {
        if (notSupportedProducts == null) {
            // Loaded once and shared in the same way as the patch cache.
            notSupportedProducts = getNotSupportedProducts();
        }
        return notSupportedProducts;
    }

    // ---- values of data objects ----------------------------------------------------------

    /** The distinct values of the column in the table's rows of the data object. */
    public static ArrayList getColumnValuesAsList(DataObject dobj, String table, String col)
    {
        ArrayList list = new ArrayList();
        try {
            if (dobj != null) {
                for (Iterator it = dobj.getRows(table); it.hasNext();) {
                    Object v = ((Row) it.next()).get(col);
                    // Null values are skipped and duplicates kept once, in row order; a null data
                    // object gives an empty list.
                    if (v != null && !list.contains(v)) {
                        list.add(v);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read " + table, ex);
        }
        return list;
    }

    public static Object[] getColumnValues(DataObject dobj, String table, String col)
    {
        // Returns the same distinct values as an Object array.
        return getColumnValuesAsList(dobj, table, col).toArray();
    }

    public static String getProductNameFromDO(DataObject productDO, Integer productId)
    {
        try {
            // Looks the product up in the given data object, not the database; a missing row or
            // any exception yields null.
            Row row = productDO.getRow("Product", eq("Product", "PRODUCTID", productId));
            return row == null ? null : (String) row.get("NAME");
        } catch (Exception ex) {
            return null;
        }
    }
}
