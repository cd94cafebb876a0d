package com.me.devicemanagement.framework.webclient.export;

import com.adventnet.client.view.common.ExportAuditModel;

import java.util.HashMap;

/**
 * What the audit log records when a view is exported with personal data: the event id, its
 * remark key and arguments, the resources and the customer. Products override it to fill in
 * their own event and customer.
 */
public class ExportAuditUtils {

    public HashMap<String, Object> getEventDetails(String selectedPIIColumn, int exportType, ExportAuditModel auditModel) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("event_id", 307);
        values.put("resMap", null);
        values.put("remarks", "dc.gdpr.audit.remarks");
        values.put("remarks_arg", selectedPIIColumn);
        values.put("customer_id", null);
        return values;
    }
}
