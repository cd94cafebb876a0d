package com.me.mdm.server.enrollment.adminenroll;

/**
 * Reads a CSV of users to assign to admin-enrollment devices of one template; operationLabel
 * names the import (and the template) in the assignment status.
 */
public class AssignUserCSVProcessor {

    public final String operationLabel;
    public final int templateType;

    /**
     * templateType is the default for rows whose template the CSV and input leave unnamed.
     */
    protected AssignUserCSVProcessor(String operationLabel, int templateType) {
        this.operationLabel = operationLabel;
        this.templateType = templateType;
    }

    /** The processor whose operationLabel this is; the multi-template one for an unknown label. */
    public static AssignUserCSVProcessor forOperation(String operationLabel) {
        // New instances on every call. Matching is exact and case-sensitive, and a null label
        // matches nothing.
        AssignUserCSVProcessor[] all = {new AndroidNFCAssignUserCSVProcessor(), new KnoxAssignUserCSVProcessor(), new AndroidZeroTouchAssignUserCSVProcessor(),
            new AppleConfigAssignUserCSVProcessor(), new AndroidQRAssignUserCSVProcessor(), new WindowsWICDAssignUserCSVProcessor(),
            new WinLaptopEnrollmentAssignUserCSVProcessor(), new WinAzureADAssignUserCSVProcessor(), new GSuiteChromeAssignUserCSVProcessor()};
        for (AssignUserCSVProcessor processor : all) {
            if (processor.operationLabel.equals(operationLabel)) {
                return processor;
            }
        }
        // Any unmatched label, null included, gets the multi-template processor.
        return new MultipleTemplateAssignUserCSVProcessor();
    }
}
