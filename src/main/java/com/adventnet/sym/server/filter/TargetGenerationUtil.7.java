package com.adventnet.sym.server.filter;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetGenerationUtil {

    private static Logger out = Logger.getLogger("ConfigLogger");

    /**
     * Returns one DOMAIN_NETBIOS_NAME per matching Resource row, so the list can hold the same
     * domain several times and can hold nulls. An empty result gives an empty list. RESOURCE_ID
     * and NAME are selected but not read.
     */
    private static List getDomainListForCG(List cgIDList) throws DataAccessException, JSONException {
        List cgMappedDomainList = new ArrayList();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
        Criteria cgIDCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), cgIDList.toArray(), 8);
        selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("Resource", "NAME"));
        selectQuery.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
        selectQuery.setCriteria(cgIDCriteria);
        DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
        if (!dobj.isEmpty()) {
            Iterator iterator = dobj.getRows("Resource");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                cgMappedDomainList.add(row.get("DOMAIN_NETBIOS_NAME"));
            }
        }
        return cgMappedDomainList;
    }

    /**
     * Builds, but does not run, a query for resources belonging to the given branch offices. For
     * target type 1 it also requires the platform, the optional flavor set and a MANAGED_STATUS of
     * 61.
     */
    private static SelectQuery getQueryToFetchROValues(List remoteOfficeList, int targetType, int platformID, int configID) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
        selectQuery.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
        Criteria roCriteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), remoteOfficeList.toArray(), 8);
        // Without this branch, rows are filtered by branch-office membership only. No
        // resource-type or platform condition is applied.
        if (targetType == 1) { // only for scope as computer
            selectQuery.addJoin(new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            Join osFamilyJoin = new Join("Computer", "OSFamily", new String[]{"OSFAMILY_ID"}, new String[]{"OSFAMILY_ID"}, 1);
            selectQuery.addJoin(osFamilyJoin);
            Criteria pfCriteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platformID, 0);
            // The flavor filter applies only when platformID is 3. Config 803 uses the
            // LINUX_FLAVORS_SD set, and 800, 804 and 854 use LINUX_FLAVORS. Any other config on
            // platform 3 gets the platform condition alone. The OSFamily join above exists for
            // these conditions.
            if (platformID == 3) {
                if (configID == 803) {
                    Criteria osFlavorCrit = new Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"), PatchConstants.LINUX_FLAVORS_SD, 8);
                    pfCriteria = pfCriteria.and(osFlavorCrit);
                } else if (configID == 800 || configID == 804 || configID == 854) {
                    Criteria osFlavorCrit = new Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"), PatchConstants.LINUX_FLAVORS, 8);
                    pfCriteria = pfCriteria.and(osFlavorCrit);
                }
            }
            roCriteria = roCriteria.and(pfCriteria);
            Criteria licenceCrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, 0);
            roCriteria = roCriteria.and(licenceCrit);
            selectQuery.addSelectColumn(new Column("ManagedComputer", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("ManagedComputer", "FULL_NAME"));
        }
        selectQuery.setCriteria(roCriteria);
        selectQuery.addSelectColumn(new Column("BranchMemberResourceRel", "RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("BranchMemberResourceRel", "BRANCH_OFFICE_ID"));
        selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("Resource", "NAME"));
        selectQuery.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
        selectQuery.addSortColumn(new SortColumn(new Column("Resource", "NAME"), true));
        // Distinct guards against the added joins returning the same resource more than once. Rows
        // are ordered by Resource.NAME.
        selectQuery.setDistinct(true);
        return selectQuery;
    }

    /**
     * Builds a query for members of the given custom groups whose RESOURCE_TYPE equals targetType.
     * Members are matched on MEMBER_RESOURCE_ID and groups on GROUP_RESOURCE_ID.
     */
    private static SelectQuery getQueryToFetchCGValues(List cgList, int targetType, int platformID, int configID) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
        selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, 2));
        Criteria cgCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgList.toArray(), 8);
        Criteria cgTypeCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), targetType, 0);
        Criteria finalCriteria = cgCriteria.and(cgTypeCriteria);
        // The CG, AD and resource queries repeat the same platform and flavor block. A change to
        // the flavor rules must be made in all four builders.
        if (targetType == 1) { // only for scope as computer
            selectQuery.addJoin(new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            Join osFamilyJoin = new Join("Computer", "OSFamily", new String[]{"OSFAMILY_ID"}, new String[]{"OSFAMILY_ID"}, 1);
            selectQuery.addJoin(osFamilyJoin);
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            Criteria pfCriteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platformID, 0);
            if (platformID == 3) {
                if (configID == 803) {
                    Criteria osFlavorCrit = new Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"), PatchConstants.LINUX_FLAVORS_SD, 8);
                    pfCriteria = pfCriteria.and(osFlavorCrit);
                } else if (configID == 800 || configID == 804 || configID == 854) {
                    Criteria osFlavorCrit = new Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"), PatchConstants.LINUX_FLAVORS, 8);
                    pfCriteria = pfCriteria.and(osFlavorCrit);
                }
            }
            finalCriteria = finalCriteria.and(pfCriteria);
            Criteria licenceCrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, 0);
            finalCriteria = finalCriteria.and(licenceCrit);
            selectQuery.addSelectColumn(new Column("ManagedComputer", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("ManagedComputer", "FULL_NAME"));
        }
        selectQuery.setCriteria(finalCriteria);
        selectQuery.addSelectColumn(new Column("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("Resource", "NAME"));
        selectQuery.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
        selectQuery.addSortColumn(new SortColumn(new Column("Resource", "NAME"), true));
        selectQuery.setDistinct(true);
        return selectQuery;
    }

    /**
     * Builds a query for AD-backed resources in the given domains with RESOURCE_TYPE equal to
     * targetType. It also returns the DN and GUID from ADResource.
     */
    private static SelectQuery getQueryToFetchADValues(List domainsList, int targetType, int platformID, int configID) throws DataAccessException, Exception {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
        selectQuery.addJoin(new Join("Resource", "ADResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1));
        Criteria domainsCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainsList.toArray(), 8, false);
        Criteria adTypeCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), targetType, 0);
        Criteria finalCriteria = domainsCriteria.and(adTypeCriteria);
        if (targetType == 1) {
            selectQuery.addJoin(new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            Join osFamilyJoin = new Join("Computer", "OSFamily", new String[]{"OSFAMILY_ID"}, new String[]{"OSFAMILY_ID"}, 1);
            selectQuery.addJoin(osFamilyJoin);
            Criteria pfCriteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platformID, 0);
            if (platformID == 3) {
                if (configID == 803) {
                    Criteria osFlavorCrit = new Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"), PatchConstants.LINUX_FLAVORS_SD, 8);
                    pfCriteria = pfCriteria.and(osFlavorCrit);
                } else if (configID == 800 || configID == 804 || configID == 854) {
                    Criteria osFlavorCrit = new Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"), PatchConstants.LINUX_FLAVORS, 8);
                    pfCriteria = pfCriteria.and(osFlavorCrit);
                }
            }
            finalCriteria = finalCriteria.and(pfCriteria);
            // The login comes from the current request's auth context, not from a parameter. The
            // query built here therefore depends on who calls it.
            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            // getLoginScope must return non-null, since the != 0 comparison unboxes the Long. A
            // non-zero scope limits results to resources mapped to the current login through
            // UserResourceMapping.
            Long loginType = getLoginScope(loginID);
            if (loginType != 0) {
                selectQuery.addJoin(new Join("Resource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
                Criteria rbcaCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, 0);
                finalCriteria = finalCriteria.and(rbcaCriteria);
            }
        } else if (targetType == 6) {
            selectQuery.addJoin(new Join("Resource", "ADContainer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1));
            selectQuery.addSelectColumn(new Column("ADContainer", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("ADContainer", "LOCATION"));
        } else if (targetType == 7) {
            selectQuery.addJoin(new Join("Resource", "ADGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1));
            selectQuery.addSelectColumn(new Column("ADGroup", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("ADGroup", "LOCATION"));
        }
        selectQuery.setCriteria(finalCriteria);
        selectQuery.addSelectColumn(new Column("ADResource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("ADResource", "DN"));
        selectQuery.addSelectColumn(new Column("ADResource", "GUID"));
        selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("Resource", "NAME"));
        selectQuery.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
        selectQuery.addSortColumn(new SortColumn(new Column("Resource", "NAME"), true));
        selectQuery.setDistinct(true);
        return selectQuery;
    }

    /**
     * Like getQueryToFetchADValues but without the ADResource join. For target type 1 it adds the
     * MANAGED_STATUS condition and the ManagedComputer name columns.
     */
    private static SelectQuery getQueryForResource(List domainsList, int targetType, int platformID, int configID) throws DataAccessException, Exception {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
        Criteria domainsCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainsList.toArray(), 8, false);
        Criteria adTypeCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), targetType, 0);
        Criteria finalCriteria = domainsCriteria.and(adTypeCriteria);
        if (targetType == 1) {
            selectQuery.addJoin(new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            Join osFamilyJoin = new Join("Computer", "OSFamily", new String[]{"OSFAMILY_ID"}, new String[]{"OSFAMILY_ID"}, 1);
            selectQuery.addJoin(osFamilyJoin);
            Criteria pfCriteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platformID, 0);
            if (platformID == 3) {
                if (configID == 803) {
                    Criteria osFlavorCrit = new Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"), PatchConstants.LINUX_FLAVORS_SD, 8);
                    pfCriteria = pfCriteria.and(osFlavorCrit);
                } else if (configID == 800 || configID == 804 || configID == 854) {
                    Criteria osFlavorCrit = new Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"), PatchConstants.LINUX_FLAVORS, 8);
                    pfCriteria = pfCriteria.and(osFlavorCrit);
                }
            }
            // This condition refers to ManagedComputer. The join added further down must stay,
            // because criteria are only resolved when the whole query runs, so creating the
            // condition first is fine.
            Criteria licenceCrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, 0);
            finalCriteria = finalCriteria.and(pfCriteria);
            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            finalCriteria = finalCriteria.and(licenceCrit);
            Long loginType = getLoginScope(loginID);
            // Same per-login restriction as in getQueryToFetchADValues. This query additionally
            // requires the MANAGED_STATUS condition.
            if (loginType != 0) {  // RBAC login
                selectQuery.addJoin(new Join("Resource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
                Criteria rbcaCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, 0);
                finalCriteria = finalCriteria.and(rbcaCriteria);
            }
            selectQuery.addSelectColumn(new Column("ManagedComputer", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("ManagedComputer", "FULL_NAME"));
        }
        selectQuery.setCriteria(finalCriteria);
        selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(new Column("Resource", "NAME"));
        selectQuery.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
        selectQuery.addSortColumn(new SortColumn(new Column("Resource", "NAME"), true));
        selectQuery.setDistinct(true);
        return selectQuery;
    }

    /**
     * The row is only placed in the returned DataObject. Nothing is written here, so the caller
     * decides whether and how it is persisted. The JSON string is stored as given, without
     * parsing.
     */
    public static DataObject addTargetJsonToCollProps(String targetJsonString) throws DataAccessException {
        DataObject targetDO = SyMUtil.getPersistence().constructDataObject();
        Row targetRow = new Row("DTMainTargetDetails");
        targetRow.set("MAIN_FILTER_DETAILS", targetJsonString);
        targetRow.set("DISPLAY_ORDER", 0);
        targetDO.addRow(targetRow);
        return targetDO;
    }

    /**
     * Picks the generator for the filter framework the id's targets are stored in, and uses the
     * edition only to choose between the old generators.
     */
    public static JSONObject getTargetData(Long id, String tableToJoin, String columnToJoinFilter, Long loginID) {
        JSONObject targetData = new JSONObject();
        boolean isEnterpriseEdition = true;
        try {
            String licenseVersion = DCLicenseHandler.getInstance().getLicenseVersion();
            String licenseType = DCLicenseHandler.getInstance().getLicenseType();
            String productType = DCLicenseHandler.getInstance().getProductType();
            // isEnterpriseEdition ends up false only when a license version exists and either the
            // license type is "F", or the product type is none of the four listed and the license
            // type is not "T". Examples: "Professional" with "R" gives false, "Professional" with
            // "T" stays true, "Enterprise" with "F" gives false, and a null version always stays
            // true. When the version is non-null, productType and licenseType must be non-null or
            // equalsIgnoreCase throws, and that exception is not caught below.
            if (licenseVersion != null && ((!productType.equalsIgnoreCase("Enterprise") && !productType.equalsIgnoreCase("UEM") && !productType.equalsIgnoreCase("Patch") && !productType.equalsIgnoreCase("Tools_Professional") && !licenseType.equalsIgnoreCase("T")) || licenseType.equalsIgnoreCase("F"))) {
                isEnterpriseEdition = false;
            }
            // The new filter framework is checked first for every edition and receives the edition
            // flag. Only the old framework branches on edition.
            if (targetsInNewFilterFramework(id, tableToJoin, columnToJoinFilter)) {
                targetData = generateTargetDataFromNewFilterDO(id, tableToJoin, columnToJoinFilter, loginID, isEnterpriseEdition);
            } else if (!isEnterpriseEdition) {
                targetData = generateTargetDataFromOldFilterDO(id, tableToJoin, columnToJoinFilter, loginID);
            } else {
                targetData = generateTargetDataFromOldFilterDOEE(id, tableToJoin, columnToJoinFilter, loginID);
            }
        } catch (DataAccessException ex) {
            out.log(Level.SEVERE, "Exception occurred in getTargetData :" + ex);
            ex.printStackTrace();
        } catch (JSONException ex) {
            out.log(Level.SEVERE, "Exception occurred in getTargetData :" + ex);
            ex.printStackTrace();
        } catch (SyMException ex) {
            out.log(Level.SEVERE, "Exception occurred in getTargetData :" + ex);
            ex.printStackTrace();
        }
        out.log(Level.INFO, "Target data for collection or Tarsk ID " + id + " is " + targetData.toString());
        return targetData;
    }

    /**
     * This overload differs from the one above only in its last parameter (Boolean here, Long
     * there). A call passing a literal null as that argument will not compile because the call is
     * ambiguous; cast it to pick one.
     */
    public static JSONObject getTargetData(Long id, String tableToJoin, String columnToJoinFilter, Boolean isScheduleConfig) {
        JSONObject targetData = new JSONObject();
        boolean isEnterpriseEdition = true;
        try {
            String licenseVersion = DCLicenseHandler.getInstance().getLicenseVersion();
            String licenseType = DCLicenseHandler.getInstance().getLicenseType();
            String productType = DCLicenseHandler.getInstance().getProductType();
            // Same edition rule as in the loginID overload. Keep the two in step.
            if (licenseVersion != null && ((!productType.equalsIgnoreCase("Enterprise") && !productType.equalsIgnoreCase("UEM") && !productType.equalsIgnoreCase("Patch") && !productType.equalsIgnoreCase("Tools_Professional") && !licenseType.equalsIgnoreCase("T")) || licenseType.equalsIgnoreCase("F"))) {
                isEnterpriseEdition = false;
            }
            if (targetsInNewFilterFramework(id, tableToJoin, columnToJoinFilter)) {
                targetData = generateTargetDataFromNewFilterDO(id, tableToJoin, columnToJoinFilter, isEnterpriseEdition, isScheduleConfig);
            } else if (!isEnterpriseEdition) {
                targetData = generateTargetDataFromOldFilterDO(id, tableToJoin, columnToJoinFilter, isScheduleConfig);
            } else {
                targetData = generateTargetDataFromOldFilterDOEE(id, tableToJoin, columnToJoinFilter, isScheduleConfig);
            }
        } catch (DataAccessException ex) {
            out.log(Level.SEVERE, "Exception occurred in getTargetData :" + ex);
            ex.printStackTrace();
        } catch (JSONException ex) {
            out.log(Level.SEVERE, "Exception occurred in getTargetData :" + ex);
            ex.printStackTrace();
        } catch (SyMException ex) {
            out.log(Level.SEVERE, "Exception occurred in getTargetData :" + ex);
            ex.printStackTrace();
        }
        out.log(Level.INFO, "Target data for collection or Tarsk ID " + id + " is " + targetData.toString());
        return targetData;
    }

}
