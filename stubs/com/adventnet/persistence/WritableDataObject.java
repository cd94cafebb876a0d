// Stand-in for the platform's persistence layer (com.adventnet.persistence): a DataObject the code builds and writes.
package com.adventnet.persistence;

/** A DataObject that rows can be added to and that can be written; built empty or over the rows of another. */
public class WritableDataObject extends DataObject {
    public WritableDataObject() {
    }

    /**
     * The rows of a data set, each result column given to the table and column it was read from
     * (computed columns are left out); a row read more than once is held once.
     */
    public WritableDataObject(com.adventnet.ds.query.DataSet dataSet) throws DataAccessException {
        try {
            DataAccess.load(this, dataSet.getResultSet());
        } catch (java.sql.SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    /** A writable object holding the rows (and pending writes) of the given one. */
    public WritableDataObject(DataObject dataObject) throws DataAccessException {
        append(dataObject);
    }
}
