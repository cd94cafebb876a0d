/*
 * Builds query criteria for inventory view filters after resolving the filter column through
 * InventoryFilterUtil. It reshapes each supported column. Branch office names are limited to the
 * login's branch scope. A scan-status value of -1 also matches null status. Compliance codes 5 and
 * -1 become expiry and null-status checks. A not-equal category match includes null names.
 * Certificate issuer filters become a subquery of computer IDs. Any other column, and the
 * native-SQL variant, return null. Exceptions are logged with the resolved column details, and
 * whatever criteria was built before the failure is returned.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterHandler;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class InventoryViewFilterHandler implements DCViewFilterHandler
{
    private Logger logger;
    
    public InventoryViewFilterHandler() {
        this.logger = Logger.getLogger(this.getClass().getName());
    }
    
    @Override
    public String getNativeDCViewFilterCriteria(final JSONObject criteriaDetails) {
        return null;
    }
    
    @Override
    public Criteria getDCViewFilterCriteria(final JSONObject criteriaDetails) {
        Criteria criteria = null;
        JSONObject columnDetails = new JSONObject();
        try {
            final String columnID = criteriaDetails.getString("columnId");
            if (columnID != null && !columnID.trim().isEmpty()) {
                columnDetails = InventoryFilterUtil.getInstance().getFilterColumnDetails(columnID);
            }
            final String columnAlias = InventoryFilterUtil.getInstance().getFilterColumnName(columnDetails);
            if (columnAlias != null && !columnAlias.trim().isEmpty()) {
                final String dataType = columnDetails.getString("dataType");
                String tableName = columnDetails.getString("tableName");
                final String columnName = columnDetails.getString("columnName");
                final String comparator = criteriaDetails.getString("comparator");
                String value = criteriaDetails.getString("value");
                final String searchValue2 = criteriaDetails.getString("searchValue2");
                if ("BranchOfficeDetails.BRANCH_OFFICE_NAME".equalsIgnoreCase(columnAlias)) {
                    criteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName, columnName, comparator, value, searchValue2);
                    if (criteria != null) {
                        // The scope always comes from the current login, not from the request
                        // JSON.
                        final Long loginID = DCApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                        final ArrayList<Long> branchIDs = InventoryFilterUtil.getInstance().getBranchIDsInUserScope(loginID);
                        // An empty branch list adds no restriction, and getBranchIDsInUserScope
                        // also returns an empty list when its lookup fails.
                        if (!branchIDs.isEmpty()) {
                            final Criteria scopeCriteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), (Object)branchIDs.toArray(), QueryConstants.IN);
                            criteria = criteria.and(scopeCriteria);
                        }
                    }
                }
                else if ("InvClientScanStatus.SCAN_STATUS".equalsIgnoreCase(columnAlias)) {
                    criteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName, columnName, comparator, value, searchValue2);
                    // This is a substring test, so a value such as "2,-1" also adds the OR on a
                    // null SCAN_STATUS.
                    if (value.contains(String.valueOf(-1))) {
                        criteria = criteria.or(Column.getColumn("InvClientScanStatus", "SCAN_STATUS"), (Object)null, QueryConstants.EQUAL, false);
                    }
                }
                else if ("InvSWComplianceType.COMPLIANCE_TYPE".equalsIgnoreCase(columnAlias)) {
                    if (value.contains("5")) {
                        // Strips code 5 out of the comma list and leaves the other codes.
                        // Examples: "5,3" gives "3" through replace("5,"); "3,5" has its 5 last,
                        // so ",5" is removed to give "3"; "5" alone gives "". The 5 is then
                        // matched as IS_LICENSE_EXPIRED = true.
                        value = ((value.indexOf("5") != value.length() - 1 && value.indexOf("5") != value.length()) ? value.replace("5,", "") : (value.contains(",5") ? value.replace(",5", "") : value.replace("5", "")));
                        criteria = ((criteria == null) ? new Criteria(Column.getColumn("InvSWLicenseUsage", "IS_LICENSE_EXPIRED"), (Object)Boolean.TRUE, QueryConstants.EQUAL) : criteria.or(new Criteria(Column.getColumn("InvSWLicenseUsage", "IS_LICENSE_EXPIRED"), (Object)Boolean.TRUE, QueryConstants.EQUAL)));
                    }
                    if (value.contains("-1")) {
                        // Handles "-1" the same way, with the length offsets shifted for two
                        // characters. Examples: "2,-1" gives "2" and "-1" gives "". The -1 is then
                        // matched as COMPLIANT_STATUS = null.
                        value = ((value.indexOf("-1") != value.length() - 2 && value.indexOf("-1") != value.length() - 1) ? value.replace("-1,", "") : (value.contains(",-1") ? value.replace(",-1", "") : value.replace("-1", "")));
                        criteria = ((criteria == null) ? new Criteria(Column.getColumn("InvSWLicenseUsage", "COMPLIANT_STATUS"), (Object)null, QueryConstants.EQUAL) : criteria.or(new Criteria(Column.getColumn("InvSWLicenseUsage", "COMPLIANT_STATUS"), (Object)null, QueryConstants.EQUAL)));
                    }
                    // Any codes left go through the generic criteria, ORed ahead of the special
                    // ones. If the input was only "5", just the expiry check remains.
                    if (value.length() > 0) {
                        final Criteria crit = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName, columnName, comparator, value, searchValue2);
                        criteria = ((criteria == null) ? crit : crit.or(criteria));
                    }
                }
                else if ("InvSWCategory.SW_CATEGORY_NAME".equalsIgnoreCase(columnAlias)) {
                    criteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName, columnName, comparator, value, searchValue2);
                    // For "not equal", rows with a null category name are also kept.
                    if (comparator.equalsIgnoreCase("not equal")) {
                        criteria = criteria.or(Column.getColumn("InvSWCategory", "SW_CATEGORY_NAME"), (Object)null, QueryConstants.EQUAL, false);
                    }
                }
                else if ("InvCertificates.ISSUED_BY".equalsIgnoreCase(columnAlias)) {
                    Criteria issuedByCrit = null;
                    // The issuer match is always built as a positive "equal" or "like"; negation
                    // moves to the outer comparator below. For any other comparator issuedByCrit
                    // stays null, so the subquery has no criteria.
                    if (comparator.equalsIgnoreCase("equal") || comparator.equalsIgnoreCase("not equal")) {
                        issuedByCrit = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, "InvCertificates", "ISSUED_BY", "equal", value, searchValue2);
                    }
                    if (comparator.equalsIgnoreCase("like") || comparator.equalsIgnoreCase("not like")) {
                        issuedByCrit = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, "InvCertificates", "ISSUED_BY", "like", value, searchValue2);
                    }
                    Integer compIDComparator = 8;
                    // Negative comparators switch the outer comparator from 8 to 9; the subquery
                    // itself is unchanged.
                    if (comparator.equalsIgnoreCase("not like") || comparator.equalsIgnoreCase("not equal")) {
                        compIDComparator = 9;
                    }
                    SelectQuery subQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("InvCertToComputerRel"));
                    final Join certToCompRelJoin = new Join("InvCertToComputerRel", "InvCertificates", new String[] { "CERTIFICATE_ID" }, new String[] { "CERTIFICATE_ID" }, Join.INNER_JOIN);
                    final Column certCompIDCol = Column.getColumn("InvCertToComputerRel", "COMPUTER_ID");
                    subQuery.addSelectColumn(certCompIDCol);
                    subQuery.addJoin(certToCompRelJoin);
                    subQuery.setCriteria(issuedByCrit);
                    // A computer with several matching certificates is listed only once in the
                    // subquery.
                    subQuery.setDistinct(true);
                    final DerivedColumn column = new DerivedColumn("COMPUTER_ID", subQuery);
                    // Replaces any earlier criteria and compares Resource.RESOURCE_ID against the
                    // subquery's COMPUTER_ID values.
                    criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), (Object)column, (int)compIDComparator);
                }
            }
        }
        catch (Exception e) {
            this.logger.log(Level.SEVERE, "Exception while constructing criteria in InventoryViewFilterHandler for criteriaDetails" + columnDetails, e);
        }
        return criteria;
    }
}
