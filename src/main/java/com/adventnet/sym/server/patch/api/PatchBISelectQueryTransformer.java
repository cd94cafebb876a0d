/*
 * Adds derived report columns to the select query of two report tables, chosen by a
 * case-insensitive match on the table name; any other table's query is returned unchanged. For
 * both tables a remarks column concatenates REMARKS, a "###" separator and REMARKS_ARGS, using a
 * different concat function name when the report API reports an older MSSQL server. The computer
 * summary table also gets three patch counts, each a SUM over its _MS_ and _TP_ columns, and the
 * deployment status table gets a CASE-based status column. The passed query is changed in place
 * and also returned.
 */
package com.adventnet.sym.server.patch.api;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.util.QueryUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.reports.ReportBISelectQueryTransformer;

import java.util.logging.Logger;
import com.adventnet.sym.server.status.StatusConstants;

/**
 * Filename         : PatchBISelectQueryTransformer.java
 * Description      : Combines Remarks and Remarks_Args for the table Named 'Computer patch summary' and 'Patch deployment status'
 * Expected Results : transformSelectQuery method should return a SelectQuery with 4 extra columns in the Computer patch summary table, two extra columns in Patch deployment status .
 *
 */
public class PatchBISelectQueryTransformer implements ReportBISelectQueryTransformer {

    private static String className = PatchBISelectQueryTransformer.class.getName();
    protected static Logger out = Logger.getLogger(className);

    /**
     * Compared with tableName ignoring case, so "computer patch summary" also matches.
     */
    private static final String COMPUTER_PATCH_SUMMARY = "Computer patch summary";
    private static final String COMPUTER_TO_PATCH_RELATION = "Patch deployment status";

    private static final String SCAN_REMARKS = "Scan Remarks";
    private static final String DEPLOYMENT_REMARKS = "Deployment Remarks";
    private static final String DEPLOYMENT_STATUS = "Deployment Status";

    private static final String TOTAL_PATCHES_COUNT = "Total Patches";
    private static final String TOTAL_MISSING_PATCHES_COUNT = "Missing Patches";
    private static final String TOTAL_INSTALLED_PATCHES_COUNT = "Installed Patches";

    private static final String DEPLOYMENT_STATUS_CASE = "Deployment Status Case Expression";

    /**
     * @param tableName Name of the table used in Report Filter
     * @param tableSelect SelectQuery of the tableName
     * @return Select Query with columns
     */
    @Override
    public SelectQuery transformSelectQuery(String tableName, SelectQuery tableSelect) {
        String concatSyntax = "STRING_CONCAT";
        // The result may be null; null or false keeps STRING_CONCAT.
        Boolean isOldMSSQL = DCApiFactoryProvider.getReportAPI().isOldMSSQL();
        if(isOldMSSQL !=null && isOldMSSQL){
            concatSyntax = "STRING_CONCAT_BEFORE_MSSQL_2012";
        }
        if (tableName.equalsIgnoreCase(COMPUTER_PATCH_SUMMARY)) {

            Column patchClientStatusRemarks = Column.getColumn("PatchClientScanStatus", "REMARKS");
            Column patchClientStatusRemarksArgs = Column.getColumn("PatchClientScanStatus", "REMARKS_ARGS");

            // The "###" separator sits between the two values, e.g. REMARKS "a" and REMARKS_ARGS
            // "b" give "a###b", so both parts can be split apart again.
            Column patchClientStatusRemarksColumn = Column.createFunction(concatSyntax, new Object[] {patchClientStatusRemarks, "###", patchClientStatusRemarksArgs});
            patchClientStatusRemarksColumn.setColumnAlias(SCAN_REMARKS);
            patchClientStatusRemarksColumn.setDataType("CHAR");

            Column totalMSPatchColumn = Column.getColumn("PMResourcePatchCount", "TOTAL_MS_PATCHES");
            Column totalTPPatchColumn = Column.getColumn("PMResourcePatchCount","TOTAL_TP_PATCHES");

            Column missingMSPatchColumn = Column.getColumn("PMResourcePatchCount", "MISSING_MS_PATCHES");
            Column missingTPPatchColumn = Column.getColumn("PMResourcePatchCount", "MISSING_TP_PATCHES");

            Column installedMSPatchColumn = Column.getColumn("PMResourcePatchCount", "INSTALLED_MS_PATCHES");
            Column installedTPPatchColumn = Column.getColumn("PMResourcePatchCount", "INSTALLED_TP_PATCHES");

            // Each count is a SUM function column over the two matching columns, typed BIGINT and
            // aliased with the report's display name.
            Column totalPatches = Column.createFunction("SUM", new Object[]{totalMSPatchColumn,totalTPPatchColumn});
            totalPatches.setColumnAlias(TOTAL_PATCHES_COUNT);
            totalPatches.setDataType("BIGINT");

            Column totalMissingPatches = Column.createFunction("SUM", new Object[]{missingMSPatchColumn,missingTPPatchColumn});
            totalMissingPatches.setColumnAlias(TOTAL_MISSING_PATCHES_COUNT);
            totalMissingPatches.setDataType("BIGINT");

            Column totalInstalledPatches = Column.createFunction("SUM", new Object[]{installedMSPatchColumn,installedTPPatchColumn});
            totalInstalledPatches.setColumnAlias(TOTAL_INSTALLED_PATCHES_COUNT);
            totalInstalledPatches.setDataType("BIGINT");

            //Adding all columns to the select statement
            tableSelect.addSelectColumn(patchClientStatusRemarksColumn);
            tableSelect.addSelectColumn(totalPatches);
            tableSelect.addSelectColumn(totalMissingPatches);
            tableSelect.addSelectColumn(totalInstalledPatches);

        }else if(tableName.equalsIgnoreCase(COMPUTER_TO_PATCH_RELATION)){
            Column installPatchStatusRemarks = Column.getColumn("InstallPatchStatus", "REMARKS");
            Column installPatchStatusRemarksArgs = Column.getColumn("InstallPatchStatus", "REMARKS_ARGS");
            Column installPatchStatusColumn = Column.createFunction(concatSyntax, new Object[] {installPatchStatusRemarks, "###", installPatchStatusRemarksArgs});
            installPatchStatusColumn.setColumnAlias(DEPLOYMENT_REMARKS);
            installPatchStatusColumn.setDataType("CHAR");
            //Adding the case statement for deployment status column
            CaseExpression deploymentStatus = new CaseExpression(DEPLOYMENT_STATUS_CASE);
            // The CASE yields DEPLOY_STATUS_ID when the affected patch status is anything other
            // than PATCH_INSTALLED, and the constant 209 otherwise.
            Criteria statusEqualCriteria = new Criteria(new Column("AffectedPatchStatus", "STATUS_ID"), StatusConstants.PATCH_INSTALLED, QueryConstants.NOT_EQUAL);
            Column successCol = Column.createFunction("DUMMY_COL", new Object[]{209});
            Column deployNotSuccess = Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID");
            // setType loads the column's type from the InstallPatchStatus table so it can be
            // copied onto the constant column, giving both CASE branches the same type and data
            // type.
            QueryUtil.setType("InstallPatchStatus",deployNotSuccess);
            successCol.setType(deployNotSuccess.getType());
            successCol.setDataType(deployNotSuccess.getDataType());
            deploymentStatus.addWhen(statusEqualCriteria, deployNotSuccess);
            deploymentStatus.elseVal(successCol);
            deploymentStatus.setColumnAlias(DEPLOYMENT_STATUS);
            // The status column is added before the remarks column, which fixes their order in the
            // query.
            tableSelect.addSelectColumn(deploymentStatus);
            tableSelect.addSelectColumn(installPatchStatusColumn);
        }
        // Returns the same instance that was passed in, modified for the two matched tables.
        return tableSelect;
    }
}
