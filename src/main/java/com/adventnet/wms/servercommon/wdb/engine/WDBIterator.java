package com.adventnet.wms.servercommon.wdb.engine;

/**
 * Walks every record of a WDB database (WDBManager.iterateDB): told when the walk starts, of
 * each record, and how it ended.
 */
public abstract class WDBIterator
{
    /** Name of the database to walk. */
    public abstract String getDBName();

    /**
     * The database and its binding are looked up by getDBName on every call.
     */
    public AbstractDB getDB()
    {
        return WDBManager.getDB(getDBName());
    }

    public WDBRecordBinding getDBBinding()
    {
        return WDBManager.getBindingObject(getDBName());
    }

    /**
     * Callbacks default to doing nothing; subclasses override only the ones they need.
     */
    public void handleInitialized()
    {
    }

    public abstract void handleRecord(String key, Object value);

    public void handleClose(long count)
    {
    }

    public void handleFailure(long total, long done)
    {
    }
}
