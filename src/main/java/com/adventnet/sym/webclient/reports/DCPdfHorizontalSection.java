package com.adventnet.sym.webclient.reports;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A table section of a PDF report: a title, the column headers (header to column key), the
 * columns that hold dates, and the rows (each a map of column key to value).
 */
public class DCPdfHorizontalSection
{
    public String title = "";
    /**
     * LinkedHashMap keeps insertion order, so the columns keep the order their headers were put
     * in. Null until set.
     */
    public LinkedHashMap columnDetails;
    public ArrayList dateColumns = new ArrayList();
    public ArrayList valuesList = new ArrayList();
}
