/*
 * Plain mutable holder for one vertical PDF report section, defaulting to empty heading and title,
 * one column and width 100.
 */
package com.adventnet.sym.webclient.reports;

import java.util.Map;

public class DCPdfVerticalSection {
    public String heading;
    public String title;
    public Map<String, String> sectionDetails;
    public int verticalColumnCount;
    public float[] columnWidths;
    public float sectionWidth;

    /**
     * sectionDetails and columnWidths are left null until a caller assigns them.
     */
    public DCPdfVerticalSection() {
        this.heading = "";
        this.title = "";
        this.verticalColumnCount = 1;
        this.sectionWidth = 100;
    }
}
