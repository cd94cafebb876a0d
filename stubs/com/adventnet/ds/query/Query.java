// Stand-in for the platform's query layer (com.adventnet.ds.query): what every query object is.
package com.adventnet.ds.query;

/** A query object that the relational API turns into SQL: select, union, update or delete. */
public interface Query extends Cloneable, java.io.Serializable {
    Object clone();
}
