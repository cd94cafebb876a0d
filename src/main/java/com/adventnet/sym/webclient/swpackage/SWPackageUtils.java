/*
 * Builds and runs a query for the software packages of the given types that the current customer
 * can see, and returns their columns as parallel string lists. The union has two halves. The first
 * takes packages linked to the customer through SWPkgToCustomerRel. The second takes template or
 * all-customer packages whose user relation maps, through LoginUserCustomerMapping, to the same
 * customer. Optional extra criteria and an extra join are applied to both halves alike, and the
 * combined rows are sorted by package name. getPackageNames turns the query's rows into a map
 * keyed 0 to 3, and the single-argument getPackNames reshapes keys 0 to 2 into a string array.
 */
package com.adventnet.sym.webclient.swpackage;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SWPackageUtils {
    private static Logger out = Logger.getLogger("SWDistributionLogger");

    /**
     * Takes the customer ID from the current thread's customer context. The single-argument
     * overload passes null for both exCriteria and exJoin.
     */
    public static Map<Integer, List<String>> getPackNames(List packageType, Criteria exCriteria, Join exJoin) throws Exception {
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        return getPackageNames(getPackNamesQuery(customerID, packageType, exCriteria, exJoin));
    }

    /**
     * Returns names under 0, IDs under 1, types under 2 and approval flags under 3, with entry i
     * of each list from the same row. All four keys are put only after the loop ends, so a failure
     * while querying or reading leaves the map empty rather than half filled.
     */
    public static Map<Integer, List<String>> getPackageNames(final Query query) {
        // The query carries its own customer criteria, so the automatic customer filter is turned
        // off here and switched back on in the outer finally.
        CustomerInfoThreadLocal.setSkipCustomerFilter("true");
        boolean isApprovalColumnPresent = false;
        final Map<Integer, List<String>> packageDetails = new HashMap<>();
        DataSet dataSet = null;
        try {
            Connection conn = RelationalAPI.getInstance().getConnection();
            try {
                dataSet = RelationalAPI.getInstance().executeQuery(query, conn);
                // indexOf gives -1 when the result has no such column; the union from
                // getPackNamesQuery selects only ID, name and type, so with it list 3 stays empty.
                if(dataSet.indexOf("IS_APPROVAL_REQUIRED") != -1){
                    isApprovalColumnPresent = true;
                }
                ArrayList<String> packageNameList = new ArrayList<>();
                ArrayList<String> packageIdList = new ArrayList<>();
                ArrayList<String> packageTypeList = new ArrayList<>();
                ArrayList<String> isApprovalRequiredList = new ArrayList<>();
                while (dataSet.next()) {
                    // String.valueOf turns a SQL NULL into the text "null" rather than a null
                    // entry.
                    packageNameList.add(String.valueOf(dataSet.getValue("PACKAGE_NAME")));
                    packageIdList.add(String.valueOf(dataSet.getValue("PACKAGE_ID")));
                    packageTypeList.add(String.valueOf(dataSet.getValue("PACKAGE_TYPE")));
                    if(isApprovalColumnPresent) {
                        isApprovalRequiredList.add(String.valueOf(dataSet.getValue("IS_APPROVAL_REQUIRED")));
                    }
                }
                packageDetails.put(0, packageNameList);
                packageDetails.put(1, packageIdList);
                packageDetails.put(2, packageTypeList);
                packageDetails.put(3, isApprovalRequiredList);
                out.log(Level.FINEST, "Package name and path fetched...");
            }
            finally {
                if (conn != null) {
                    conn.close();
                }
            }
        }
        catch (final Exception e) {
            out.log(Level.SEVERE, "Exception occurred while fetching package details", e);
        }
        finally {
            // Runs on success and on failure, so the thread never keeps skipping the customer
            // filter after this call.
            CustomerInfoThreadLocal.setSkipCustomerFilter("false");
            if (dataSet != null) {
                try {
                    dataSet.close();
                }
                catch (SQLException e2) {
                    out.log(Level.SEVERE, "Exception occurred while closing the dataset", e2);
                }
            }
        }
        return packageDetails;
    }

    /**
     * Row 0 holds names, row 1 IDs and row 2 types, each the same length; the approval list under
     * key 3 is dropped.
     */
    public static String[][] getPackNames(List packageType) throws Exception {
        final Map<Integer, List<String>> packNames = getPackNames(packageType, null, null);
        final String[][] pNames = new String[3][];
        if (packNames != null) {
            pNames[0] = packNames.get(0).toArray(new String[0]);
            pNames[1] = packNames.get(1).toArray(new String[0]);
            pNames[2] = packNames.get(2).toArray(new String[0]);
        }
        return pNames;
    }

    private static UnionQuery getPackNamesQuery(Long customerID, List packageType, Criteria exCriteria, Join exJoin) {

        SelectQuery sq = new SelectQueryImpl(new Table("SWPackage"));

        // Although this is a left join, the equality on SWPkgToCustomerRel.CUSTOMER_ID below keeps
        // only packages that have a relation row for this customer.
        Join customerRelJoin = new Join("SWPackage", "SWPkgToCustomerRel", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.LEFT_JOIN);
        Criteria customerCriteria = new Criteria(Column.getColumn("SWPkgToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        // The list is turned into an array for the IN test, so for types [1, 2] a package of type
        // 3 is left out of both halves.
        Criteria typeCriteria = new Criteria(Column.getColumn("SWPackage", "PACKAGE_TYPE"), packageType.toArray(), QueryConstants.IN);
        
        
        sq.addJoin(customerRelJoin);
        sq.setCriteria(typeCriteria.and(customerCriteria).and(exCriteria));
        
        sq.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_ID"));
        sq.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_NAME"));
        sq.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_TYPE"));
        
        SelectQuery sq2 = new SelectQueryImpl(new Table("SWPackage"));
        
        // Inner join, so a package with no SWPackageToDCUserRel row never reaches the second half
        // whatever its template or all-customer flags.
        Join swPackageMapJoin = new Join("SWPackage", "SWPackageToDCUserRel", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN);
        Join dcUserMapJoin = new Join("SWPackageToDCUserRel", "LoginUserCustomerMapping", new String[]{"DC_USER_ID"}, new String[]{"DC_USER_ID"}, Join.LEFT_JOIN);
        
        sq2.addJoin(swPackageMapJoin);
        sq2.addJoin(dcUserMapJoin);
        
        Criteria templateCriteria = new Criteria(Column.getColumn("SWPackage","IS_CREATED_FROM_TEMPLATE"), true, QueryConstants.EQUAL);
        Criteria allCustomerCriteria = new Criteria(Column.getColumn("SWPackage","IS_FOR_ALL_CUSTOMERS"), true, QueryConstants.EQUAL);
        Criteria user = new Criteria(Column.getColumn("LoginUserCustomerMapping", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        
        // Template and all-customer packages alike are limited by user and exCriteria.
        sq2.setCriteria(typeCriteria.and((templateCriteria.or(allCustomerCriteria)).and(user).and(exCriteria)));
        
        sq2.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_ID"));
        sq2.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_NAME"));
        sq2.addSelectColumn(Column.getColumn("SWPackage", "PACKAGE_TYPE"));
        
        // The same join goes into both halves, so columns that exCriteria refers to from the
        // joined table resolve in each of them.
        if(exJoin!=null) {
        	sq.addJoin(exJoin);
        	sq2.addJoin(exJoin);
        	
        }
        
        UnionQuery unionQuery = new UnionQueryImpl(sq,sq2,false);
        unionQuery.addSortColumn(new SortColumn("SWPackage","PACKAGE_NAME",true));
        return unionQuery;
    }

}
