package com.me.devicemanagement.framework.server.customreport;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom report being built or saved: its names, module, chosen columns (ids), conditions
 * (CRCriteria), sort column and owner.
 */
public class CustomReportDetails {

    public String reportName;
    public String reportDisplayName;
    public String reportDesc;
    public Long moduleID;
    public Long subModuleID;
    /**
     * Both lists start empty, never null; this class does not fix their element types.
     */
    public List selectColumnList = new ArrayList();
    public List criteriaList = new ArrayList();
    public String sortColumn;
    public Long userID;
    public String sessionID;
}
