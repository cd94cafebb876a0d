package com.adventnet.sym.server.patch.api;

import com.me.devicemanagement.framework.webclient.reports.ReportBIDataValueTransformer;

/**
 * Filename         : PatchBIDataValueTransformer.java
 * Description      : Used for transforming the value obtained from the database.
 * Expected Results : transformValue should return the transformed value of dataValue.
 *
 */
public class PatchBIDataValueTransformer implements ReportBIDataValueTransformer {

    /**
     * Maps raw report cell values to display values.
     */
    private static final String NON_SECURITY_STRING = "Non Security";
    private static final String UPDATES_STRING = "Updates";
    private static final String APPROVED_DECLINED_STRING="Approved/Declined by";
    private static final String PATCH_TYPE_STRING="Patch Type";
    private static final String NA_STRING="N/A";

    @Override
    public Object transformValue(String columnName, Object dataValue) {
        // Only a "Patch Type" value exactly equal to "Updates" becomes "Non Security". The column
        // name check ignores case, but the value check does not.
        if (columnName.equalsIgnoreCase(PATCH_TYPE_STRING) && dataValue != null && dataValue.equals(UPDATES_STRING)) {
            return NON_SECURITY_STRING;
        } else if(columnName.equalsIgnoreCase(APPROVED_DECLINED_STRING) && dataValue == null) {
            return NA_STRING;
        } else {
            return dataValue;
        }
    }
}
