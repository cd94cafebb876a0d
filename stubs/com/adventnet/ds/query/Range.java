// Stand-in for the platform's query layer (com.adventnet.ds.query): a row window of a select.
package com.adventnet.ds.query;

/** A window of rows: the 1-based index of the first row (0 is read as 1) and how many rows. */
public class Range implements java.io.Serializable, Cloneable {
    private final int startIndex;
    private final int numberOfObjects;

    public Range(int startIndex, int numberOfObjects) {
        this.startIndex = startIndex;
        this.numberOfObjects = numberOfObjects;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getNumberOfObjects() {
        return numberOfObjects;
    }

    @Override
    public String toString() {
        return "Range[" + startIndex + "," + numberOfObjects + "]";
    }
}
