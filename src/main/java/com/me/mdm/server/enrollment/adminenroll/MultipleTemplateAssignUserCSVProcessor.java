package com.me.mdm.server.enrollment.adminenroll;

/**
 * User assignment CSV for any template (the CSV names each row's template) devices.
 */
public class MultipleTemplateAssignUserCSVProcessor extends AssignUserCSVProcessor {

    public MultipleTemplateAssignUserCSVProcessor() {
        // -1 means no template of its own: the input or each row's EnrollmentTemplate must give
        // one.
        super("MultipleTemplateAssignUser", -1);
    }
}
