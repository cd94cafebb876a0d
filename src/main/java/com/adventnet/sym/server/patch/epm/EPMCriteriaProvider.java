/*
 * Builds query Criteria objects for patch, product, patch store and cleanup lookups. Most methods
 * wrap one column comparison built from their arguments. Two composite builders take a caller's
 * criteria and add conditions to it: patch DB settings, role membership, cached unsupported lists
 * and fixed type exclusions. The class is a lazily created singleton with no instance state, so
 * results depend only on arguments and on settings and caches read at call time. Callers must use
 * the returned criteria, because each step reassigns the local chain.
 */
package com.adventnet.sym.server.patch.epm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.util.PatchCacheUtil;
import com.adventnet.sym.server.patch.util.PatchDBHandler;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.PatchConstants;

import java.util.ArrayList;
import java.util.List;

public class EPMCriteriaProvider {

    // Singleton instance
    private static EPMCriteriaProvider epmCriteriaProvider = null;

    private EPMCriteriaProvider() {};
    
    /**
     * The null check and assignment are not synchronized.
     */
    public static EPMCriteriaProvider getInstance() {
        if(epmCriteriaProvider == null) {
            epmCriteriaProvider = new EPMCriteriaProvider();
        }
        return epmCriteriaProvider;
    }
    
    // not superceeded criteria.
    // used for getting the not superceeded  patches
    protected Criteria getNotSuperceededCriteria() {
        // A patch counts as not superseded when ISSUPERCEDED equals exactly 0.
        return new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"),
                             Integer.valueOf(0), QueryConstants.EQUAL);
   }

    // certain patch types are supported for scanning
    protected Criteria getSupportedCriteria() {
        // The allowed STATUS values come from PatchUtil at call time, so a change in the supported
        // set applies to criteria built afterwards.
        return new Criteria(Column.getColumn("PMPatchType","STATUS"), PatchUtil.getInstance().SupportedPatchTypes(),
                            QueryConstants.IN);
    }
    
    // criteria used for getting the affected details
    public Criteria getAffectedCriteria() {
        // AFFECTEDSTATUS 1 selects affected rows. getDependencyCriteria uses value 2 on the same
        // column.
        Criteria affCrit = new Criteria(Column.getColumn("PatchApplicableDetails","AFFECTEDSTATUS"),Integer.valueOf(1), QueryConstants.EQUAL);
        return affCrit;
    }

    // criteria used for getting the patches for which there are some dependencies
    protected Criteria getDependencyCriteria() {
        Criteria affCrit = new Criteria(Column.getColumn("PatchApplicableDetails","AFFECTEDSTATUS"),Integer.valueOf(2), QueryConstants.EQUAL);
        return affCrit;
    }

    // criteria used to find out new patches
    public Criteria getNewPatchCriteria() {
        // A NOT_EQUAL comparison against null on PATCHID selects rows whose NewPatchInfo entry
        // exists.
        return new Criteria(Column.getColumn("NewPatchInfo","PATCHID"),null,QueryConstants.NOT_EQUAL);
    }

    /**
     * Combines up to three optional filters with and: a family IN list, a PATCHID condition and a
     * name prefix. If every argument is null or skipped, the result is null, so callers must
     * handle a null criteria.
     */
    protected Criteria getDeclinePatchesForFamilyList (Integer[] famList, Long[] decPatches, String patchName) {
        Criteria cri = null;
        if (famList != null) {
            cri = new Criteria(Column.getColumn("Patch","FAMILYID"), famList, QueryConstants.IN);
        }
        if (decPatches != null) {
            Criteria cri1 = new Criteria(Column.getColumn("Patch","PATCHID"), decPatches, QueryConstants.NOT_IN);
            if (cri != null) {
                cri = cri.and(cri1);
            } else {
                cri = new Criteria(Column.getColumn("Patch","PATCHID"), decPatches, QueryConstants.IN);
            }
        }

        // The literal strings "null" and "*" are treated like a missing name, so no name filter is
        // added. For example, patchName "KB50" adds a case-insensitive starts-with filter, while
        // "*" adds nothing.
        if(patchName != null && (!patchName.equals("null")) && (!patchName.equals("*"))) {
            Criteria nameCriteria = new Criteria(Column.getColumn("Patch","PATCHNAME"),patchName,QueryConstants.STARTS_WITH,false);
            if (cri != null) {
                cri = cri.and(nameCriteria);
            } else {
                cri = nameCriteria;
            }
        }
        return cri;
    }

    /**
     * Same structure as getDeclinePatchesForFamilyList, but the first filter is PRODUCTID on
     * PatchApplicableDetails. The query must therefore join that table with Patch.
     */
    protected Criteria getDeclinePatchesForProductList (Integer[] appList, Long[] decPatches, String patchName) {
        Criteria cri = null;
        if (appList != null) {
            cri = new Criteria(Column.getColumn("PatchApplicableDetails","PRODUCTID"), appList, QueryConstants.IN);
        }
        if (decPatches != null) {
            Criteria cri1 = new Criteria(Column.getColumn("Patch","PATCHID"), decPatches, QueryConstants.NOT_IN);
            if (cri != null) {
                cri = cri.and(cri1);
            } else {
                cri = new Criteria(Column.getColumn("Patch","PATCHID"), decPatches, QueryConstants.IN);
            }
        }

        if(patchName != null && (!patchName.equals("null")) && (!patchName.equals("*"))) {
            Criteria nameCriteria = new Criteria(Column.getColumn("Patch","PATCHNAME"),patchName,QueryConstants.STARTS_WITH,false);
            if (cri != null) {
                cri = cri.and(nameCriteria);
            } else {
                cri = nameCriteria;
            }
        }
        return cri;
    }

    // criteria to check whether a patch is downloaded or not
    public Criteria getPatchStoreCriteria(long patchID, int langId) throws Exception {
        // Both patch id and language must match, so a patch stored in several languages yields one
        // row per language; this selects exactly one.
        Column col1 = Column.getColumn("PatchStoreLocation", "PATCHID");
        Column col2 = Column.getColumn("PatchStoreLocation", "LANGUAGEID");
        Criteria cri1 = new Criteria(col1, patchID, QueryConstants.EQUAL);
        Criteria cri2 = new Criteria(col2, langId, QueryConstants.EQUAL);
        Criteria cri = cri1.and(cri2);
        return cri;
    }

    public Criteria getTimeBasedStoreCleanupCri(long time) {
        // Rows whose DOWNLOAD_TIME is at or before the given time qualify for cleanup. The value
        // is compared as passed, with no unit conversion.
        Criteria releaseTimeCri = new Criteria(Column.getColumn("PatchStoreLocation", "DOWNLOAD_TIME"), time, QueryConstants.LESS_EQUAL);
        return releaseTimeCri;
    }
    public Criteria getPlatformCri(int platform) {
        Criteria plotformCri = new Criteria(Column.getColumn("DeletedPatchesFromStore", "PLATFORM_ID"), platform, QueryConstants.EQUAL);
        return plotformCri;
     }

    public Criteria getFlavorCri(int flavorID) {
        Criteria flavorCri = new Criteria(Column.getColumn("DeletedPatchesFromStore", "FLAVOR_ID"), flavorID, QueryConstants.EQUAL);
        return flavorCri;

    }

    /**
     * The overload taking a String filters DeletedPatchesFromStore by exact patch name instead of
     * by deletion time.
     */
    public Criteria getDeletedPatchesCleanupCri(long time) {
        Criteria cleanupCri = new Criteria(Column.getColumn("DeletedPatchesFromStore", "DELETED_TIME"), time, QueryConstants.LESS_EQUAL);
        return cleanupCri;
    }

    public Criteria getDeletedPatchesCleanupCri(String patchname) {
        Criteria patchCri = new Criteria(Column.getColumn("DeletedPatchesFromStore", "PATCHNAME"), patchname, QueryConstants.EQUAL);
        return patchCri;
    }



    /**
     * Delegates with a null search type, which means a patch name search.
     */
    public Criteria getPatchSearchCriteria(String search) {
        return getPatchSearchCriteria(search, null);
    }

    public Criteria getPatchSearchCriteria(String search, String searchType) {
        //search can be a bulletin, a patch id OR a patch name
        if(search != null && !search.equals("")) {
            // Wraps the term in asterisks so the LIKE matches it anywhere. For example, "office"
            // becomes "*office*".
            String searchVal = "*" + search + "*";
            Column patchNameCol = null;
            Criteria crit = null;
            int searchValue = 0;
            // A null searchType and "Patch Name" produce the same name filter. Any other
            // unrecognised type leaves crit null, so only the language filter is returned.
            if(searchType==null) {
                patchNameCol = Column.getColumn("Patch", "PATCHNAME");
                crit = new Criteria(patchNameCol, searchVal, QueryConstants.LIKE, false);
            } else if(searchType.equals("Patch ID")) {
                // Parses the raw search text, not the wildcard value, so a non-numeric search here
                // throws NumberFormatException to the caller.
                searchValue= Integer.parseInt(search);
                patchNameCol = Column.getColumn("Patch", "PATCHID");
                crit = new Criteria(patchNameCol, searchValue, QueryConstants.LIKE, false);
            } else if(searchType.equals("Patch Name")) {
                patchNameCol = Column.getColumn("Patch", "PATCHNAME");
                crit = new Criteria(patchNameCol, searchVal, QueryConstants.LIKE, false);
            } else if (searchType.equals("Bulletin ID")) {
                patchNameCol = Column.getColumn("Patch", "BULLETINID");
                crit = new Criteria(patchNameCol, searchVal, QueryConstants.LIKE, false);
            }
            // The language restriction is always added to a non-empty search. Language ids are
            // limited to 0 and 1 on PMPatchLocation, so the query must join that table.
            Column langidCol = Column.getColumn("PMPatchLocation", "LANGUAGEID");
            Integer[] langIds = {Integer.valueOf(0), Integer.valueOf(1)};
            Criteria langidCrit= new Criteria(langidCol, langIds, QueryConstants.IN);
            crit = crit == null ? langidCrit : crit.and(langidCrit); 
            return crit;
        }
        return null;
    }

     /*
     * Excludes the products of the platforms and update types disabled in the patch DB settings,
     * along with hidden, server, not supported, driver and BIOS products.
     */
    
    public Criteria setPatchDBCriteriaForProduct(Criteria existingCrit) {
        // Hidden-product criteria are added only when the caller passes existing criteria; a null
        // input starts without them.
        try {
            if (existingCrit != null) {
                existingCrit = existingCrit.and(EPMDataProvider.getInstance().getHiddenCriteria());
            }
                                
            // Per platform, both settings true adds nothing. Exactly one disabled adds "not this
            // platform OR not this type". Both disabled removes the platform entirely. For
            // example, OS updates disabled and TP enabled keeps a Windows product only if TYPE is
            // not 0.
            if (!PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES")  || !PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES"))
            {                                
            Criteria pfCrit = new Criteria(Column.getColumn("ProductDetails", "PLATFORMID"), PatchConstants.WINDOWS_PLATFORM, QueryConstants.NOT_EQUAL); // not windows platform
            Criteria TypeCrit = null;
            if (!PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES"))
            {
               TypeCrit = new Criteria(Column.getColumn("ProductDetails", "TYPE"), 0, QueryConstants.NOT_EQUAL); // not OS update product
            }
            if (!PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES"))
            {
                // If OS updates were already disabled, TypeCrit is reset to null. This null is the
                // signal for the both-disabled branch below, which uses pfCrit alone.
                TypeCrit = (TypeCrit == null) ? new Criteria(Column.getColumn("ProductDetails", "TYPE"), 1, QueryConstants.NOT_EQUAL) : null; // not TP product
            }
            if (TypeCrit != null)
            {
                Criteria newCrit = pfCrit.or(TypeCrit);// excludes windows products of the disabled type
                existingCrit = existingCrit == null ? newCrit : existingCrit.and(newCrit);
            }
            else // both types disabled, excludes all windows products
            {
                existingCrit = existingCrit == null ? pfCrit : existingCrit.and(pfCrit);
            }
            }

            // Same three-way rule as the Windows block, applied to the Mac platform id and its two
            // settings.
            if (!PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES")  || !PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES"))  // for Mac
                {
                Criteria pfCrit = new Criteria(Column.getColumn("ProductDetails", "PLATFORMID"), PatchConstants.MAC_PLATFORM, QueryConstants.NOT_EQUAL); // not mac platform
                Criteria TypeCrit = null;
                   if (!PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES"))
                    {
                        TypeCrit = new Criteria(Column.getColumn("ProductDetails", "TYPE"), 0, QueryConstants.NOT_EQUAL); // not OS updates
                    }
                   if (!PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES"))
                    {
                        TypeCrit = (TypeCrit == null) ? new Criteria(Column.getColumn("ProductDetails", "TYPE"), 1, QueryConstants.NOT_EQUAL) : null;
                    }
                   if (TypeCrit != null)
                    {
                        Criteria newCrit = pfCrit.or(TypeCrit);
                        existingCrit = existingCrit == null ? newCrit : existingCrit.and(newCrit);
                    } else {
                        existingCrit = existingCrit == null ? pfCrit : existingCrit.and(pfCrit);
                    }
                }

            // Same three-way rule again, for the Linux platform id and its two settings.
            if (!PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES")  || !PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES")) // for linux
            {
                Criteria pfCrit = new Criteria(Column.getColumn("ProductDetails", "PLATFORMID"), PatchConstants.LINUX_PLATFORM, QueryConstants.NOT_EQUAL); // not linux platform
                Criteria TypeCrit = null;
                
                if (!PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES"))
                {
                    TypeCrit = new Criteria(Column.getColumn("ProductDetails", "TYPE"), 0, QueryConstants.NOT_EQUAL); // not OS update
                }
                if (!PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES"))
                {
                    TypeCrit = (TypeCrit == null) ? new Criteria(Column.getColumn("ProductDetails", "TYPE"), 1, QueryConstants.NOT_EQUAL) : null; // not TP update
                }
                if (TypeCrit != null)
                {
                    Criteria newCrit = pfCrit.or(TypeCrit);
                    existingCrit = existingCrit == null ? newCrit : existingCrit.and(newCrit);
                } else {
                    existingCrit = existingCrit == null ? pfCrit : existingCrit.and(pfCrit);
                }
            }
            // Always added: ProductFor must differ from 2 and PRODUCTAPPLICABILITY must be 1 or 2.
            Criteria productForCrit = new Criteria(Column.getColumn("DCSupportedApplications", "ProductFor"), new Long(2), QueryConstants.NOT_EQUAL);
            Criteria productApplicabilityCrit = new Criteria(Column.getColumn("DCSupportedApplications", "PRODUCTAPPLICABILITY"), new int[] {1,2}, QueryConstants.IN);
            productForCrit = productForCrit.and(productApplicabilityCrit);
            existingCrit = existingCrit == null ? productForCrit : existingCrit.and(productForCrit);
            
            // server applications are excluded when no user has the ServerApps_Epr role
            ArrayList loginIDs = DCCoreUserHandler.getLoginIDsForAAARoleName("ServerApps_Epr");
            // If no login holds the ServerApps_Epr role, the cached server application ids are
            // excluded. A null list is treated the same as an empty one.
            if (loginIDs == null || loginIDs.isEmpty()) {
            	Criteria prodCriteria = new Criteria(Column.getColumn("ProductDetails","PRODUCTID"),
                        PatchCacheUtil.getInstance().getServerApplications(),QueryConstants.NOT_IN);
                existingCrit = existingCrit == null ? prodCriteria : existingCrit.and(prodCriteria);
            }

            // The NOT_IN filter is added only for a non-empty list, so an empty cache adds no
            // condition.
            ArrayList nonSupportedProductIds = EPMPatchUtil.getInstance().getNotSupportedProductsFromCache(); // to ignore the products not supported for scanning
            if (!nonSupportedProductIds.isEmpty()) {
                Criteria nonSupportedPRoductCriteria = new Criteria(Column.getColumn("Product", "PRODUCTID"), nonSupportedProductIds.toArray(), QueryConstants.NOT_IN);
                existingCrit = existingCrit == null ? nonSupportedPRoductCriteria : existingCrit.and(nonSupportedPRoductCriteria);
            }
            // Product TYPE values 8 and 9 are always excluded. The inline comment identifies these
            // as BIOS and driver products.
            Criteria nonDriverBIOSApp = new Criteria(Column.getColumn("ProductDetails", "TYPE"), new int[]{8,9}, QueryConstants.NOT_IN); // to ignore BIOS and Driver products
            existingCrit = existingCrit == null ? nonDriverBIOSApp : existingCrit.and(nonDriverBIOSApp);
            
        } catch (Exception ee) {
            // Any failure is only printed. The method then returns whatever criteria was built
            // before the failure, which may lack later exclusions.
            ee.printStackTrace();
       }
        return existingCrit;
    }

    /**
     * Builds "PLATFORM_ID equals platform AND TYPE in that platform's selected types". It ors that
     * onto existingCrit, so successive calls yield a union of per-platform conditions.
     */
    private Criteria applyCriteria(Criteria existingCrit, int platform) {
        List<Integer> selected_update_ids;
        if (platform == PatchConstants.WINDOWS_PLATFORM) {
            // Any platform that is neither the Windows nor the Mac constant uses the Linux
            // selection list.
            selected_update_ids = PatchDBHandler.selected_win_update_ids;
        } else if (platform == PatchConstants.MAC_PLATFORM) {
            selected_update_ids = PatchDBHandler.selected_mac_update_ids;
        } else {
            selected_update_ids = PatchDBHandler.selected_linux_update_ids;
        }
        Criteria pfCrit = new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), platform, QueryConstants.EQUAL);
        Criteria TypeCrit;
        // An empty selection becomes an equality with null on TYPE, not an IN over an empty array.
        if (selected_update_ids.isEmpty()) {
            TypeCrit = new Criteria(Column.getColumn("PMPatchType", "TYPE"), null, QueryConstants.EQUAL);
        } else {
            TypeCrit = new Criteria(Column.getColumn("PMPatchType", "TYPE"), selected_update_ids.toArray(), QueryConstants.IN);
        }
        Criteria newCrit = pfCrit.and(TypeCrit);
        existingCrit = existingCrit == null ? newCrit : existingCrit.or(newCrit);
        return existingCrit;
    }

     /*
     * Restricts the patches to the update types selected for each platform and excludes
     * not supported, driver and BIOS patches.
     */


    public Criteria setPatchDBCriteriaForPatch(Criteria existingCrit) {
        try {                        
            // Calls applyCriteria for platforms 1, 2 and 3, each time passing the previous result.
            // This builds one or-group, which is then anded onto the caller's criteria as a single
            // unit.
            Criteria newCriteria = applyCriteria(null, 1);
            newCriteria = applyCriteria(newCriteria, 2);
            newCriteria = applyCriteria(newCriteria, 3);
            if (existingCrit != null) {
                existingCrit = existingCrit.and(newCriteria);
            } else {
                existingCrit = newCriteria;
            }

            // Only PackageStatus 1 or 3 is kept.
            Criteria patchCriteria = new Criteria(Column.getColumn("Patch","PackageStatus"),new Long[]{Long.valueOf(1),Long.valueOf(3)},QueryConstants.IN); // only package status 1 or 3
            existingCrit = ( existingCrit == null )? patchCriteria : existingCrit.and(patchCriteria);

            // As in the product builder, the NOT_IN filter is skipped when the cached list is
            // empty.
            ArrayList patchIds = EPMPatchUtil.getInstance().getNotSupportedPatchesFromCache(); // to ignore the patches not supported for scanning
            if (!patchIds.isEmpty()) {
                Criteria notSupportedPatchCriteria = new Criteria(Column.getColumn("Patch", "PATCHID"), patchIds.toArray(), QueryConstants.NOT_IN);
                existingCrit = existingCrit == null ? notSupportedPatchCriteria : existingCrit.and(notSupportedPatchCriteria);
            }
            // Patch TYPE values 9 and 12 are excluded here. These codes differ from the product
            // TYPE codes 8 and 9 used in setPatchDBCriteriaForProduct because they apply to the
            // PMPatchType column.
            Criteria nonDriverBIOSCriteria = new Criteria(Column.getColumn("PMPatchType", "TYPE"), new int[]{9,12}, QueryConstants.NOT_IN); // criteria to ignore BIOS and Driver patches
            existingCrit = existingCrit == null ? nonDriverBIOSCriteria : existingCrit.and(nonDriverBIOSCriteria);
        } catch (Exception ee) {
            // Errors are printed, and the partly built criteria is returned, as in
            // setPatchDBCriteriaForProduct.
            ee.printStackTrace();
       }
        return existingCrit;
    }

    public Criteria getDepDeletedPatchesCleanupCri(String patchname) {
        // Matches DeletedDependenciesFromStore rows by exact package name.
        Criteria patchCri = new Criteria(Column.getColumn("DeletedDependenciesFromStore", "PACKAGE_NAME"), patchname, QueryConstants.EQUAL);
        return patchCri;
    }


    /**
     * The time argument is divided by 1000 before comparison because DOWNLOAD_TIME here is stored
     * in seconds. For example, 1500000 becomes 1500. The integer division drops any sub-second
     * remainder.
     */
    public Criteria getTimeBasedStoreDepCleanupCri(long time) {
       //query in seconds 
        Criteria releaseTimeCri = new Criteria(Column.getColumn("PackageDownloadStatus", "DOWNLOAD_TIME"), time/1000, QueryConstants.LESS_EQUAL);
        return releaseTimeCri;
    }

    public Criteria getDepDeletedPatchesFlavorCri(int flavorID) {
        Criteria flavorCri = new Criteria(Column.getColumn("DeletedDependenciesFromStore", "FLAVOR_ID"), flavorID, QueryConstants.EQUAL);
        return flavorCri;
    }
        

     public Criteria getDriverBiosCriteria(boolean exclusion) {
         // The IN-style list {8, 9} is paired with one of two comparator codes chosen by the
         // exclusion flag. The flag thus switches between selecting and leaving out these product
         // types on the same value list.
         Criteria typeCriteria = new Criteria(Column.getColumn("ProductDetails", "TYPE"), new Integer[]{8,9},exclusion?9:8);
         return typeCriteria;
    }

}
