package com.me.devicemanagement.framework.webclient.schedulereport;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Registers a generated report file (PublishedReportDetails) so that a download link can name
 * it by id instead of by path.
 */
public class PublishedReportHandler {

    private static final Logger LOGGER = Logger.getLogger(PublishedReportHandler.class.getName());

    /** The id the report file is registered under; null when it cannot be stored. */
    public static String addReportRelatedDetails(String filePath, boolean isScheduledReport) {
        try {
            DataObject dobj = new WritableDataObject();
            Row row = new Row("PublishedReportDetails");
            row.set("FILE_PATH", filePath);
            row.set("IS_SCHEDULED_REPORT", isScheduledReport);
            row.set("CREATED_TIME", System.currentTimeMillis());
            dobj.addRow(row);
            // The row is read back from the object add returns, which holds the REPORT_ID stored
            // with it.
            dobj = DataAccess.add(dobj);
            return String.valueOf(dobj.getFirstRow("PublishedReportDetails").get("REPORT_ID"));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot register report file " + filePath, e);
            // Callers get null instead of an exception and have to check for it before building a
            // link.
            return null;
        }
    }
}
