/*
 * Supplies the event details map recorded when a view export is audited. It holds the customer ID
 * read from the view's request, a fixed event ID and a remarks key with the selected PII column as
 * its argument. The resource map entry is always null, and export_type does not affect the result.
 */
package com.adventnet.sym.webclient.reports;

import com.adventnet.client.view.common.ExportAuditModel;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.me.devicemanagement.framework.webclient.export.ExportAuditUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class DCExportAuditUtils extends ExportAuditUtils{
    
    @Override
    public HashMap<String, Object> getEventDetails(String selectedPIIColumn, int export_type, ExportAuditModel auditModel) {
        ViewContext viewCtx = auditModel.getViewContext();
        HttpServletRequest request = viewCtx.getRequest();
        long custId = MSPWebClientUtil.getCustomerID(request);
        HashMap values= new HashMap();
        values.put("event_id", 307);
        values.put("resMap", null);
        values.put("remarks", "dc.gdpr.audit.remarks");
        values.put("remarks_arg", selectedPIIColumn);
        values.put("customer_id", custId);
        return values;
    }
    
}
