package com.adventnet.sym.webclient.jreport;

import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

/**
 * Data of a Jasper report: the data source, the report's design file and parameters, the formats
 * it can be exported to and whether there is any data.
 */
public interface ReportDataProvider
{
    JRDataSource getJRDataSource();

    String[] getReportFormats();

    /**
     * Parameters handed to the report together with the data source.
     */
    Map getReportParams();

    void setReportParams(Map reportParams);

    /**
     * A stored flag set through setDataAvailable, held apart from the data source.
     */
    boolean isDataAvailable();

    void setDataAvailable(boolean available);

    String getDesignFileName();

    void setDesignFileName(String fileName);

    void setURLBase(String urlBase);
}
