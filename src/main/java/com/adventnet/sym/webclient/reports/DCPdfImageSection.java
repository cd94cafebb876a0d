package com.adventnet.sym.webclient.reports;

import java.io.ByteArrayOutputStream;

/**
 * An image (chart) of a PDF report: its bytes, alignment and scale.
 */
public class DCPdfImageSection
{
    public ByteArrayOutputStream imageByteArrayStream;
    public int horizontalAlignment = 1;
    public int verticalAlignment = 5;
    /**
     * A percentage of the image's size. It is 100 unless set.
     */
    public float imageScalePercentage = 100f;
}
