// Stand-in for the platform client framework's export audit record (com.adventnet.client.view.common).
package com.adventnet.client.view.common;

import com.adventnet.client.view.web.ViewContext;

/** What an export audit is about: the view that was exported. */
public class ExportAuditModel {

    private final ViewContext viewContext;

    public ExportAuditModel(ViewContext viewContext) {
        this.viewContext = viewContext;
    }

    public ViewContext getViewContext() {
        return viewContext;
    }
}
