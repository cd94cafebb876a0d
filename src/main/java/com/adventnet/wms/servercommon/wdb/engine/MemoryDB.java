package com.adventnet.wms.servercommon.wdb.engine;

import java.util.concurrent.ConcurrentHashMap;

/**
 * IMDB in-memory db. This will be used when WDB is not available
 */
public class MemoryDB extends AbstractDB {

    /**
     * Keys are held as Strings built from the key bytes with the platform charset, so two byte
     * arrays that decode to the same text share one record.
     */
    private ConcurrentHashMap<String, byte[]> data;

    @Override
    public boolean open(String path) // open database with path
    {
        // Each open starts with an empty map; nothing is loaded from the path, so records never
        // survive a restart.
        data = new ConcurrentHashMap<String, byte[]>();
        return true;
    }

    @Override
    public boolean put(byte[] key, byte[] value) // insert a record with string key
    {
        data.put(new String(key), value);
        return true;
    }

    @Override
    public byte[] get(byte[] key) // retrieve string data of a record
    {
        return data.get(new String(key));
    }

    @Override
    public boolean out(byte[] key) // remove a record with string key
    {
        data.remove(new String(key));
        return true;
    }

    @Override
    public long rnum() // get the number of records
    {
        return (long) data.size();
    }

    @Override
    public long fsiz() // get the size of the database file
    {
        // No file backs this store, so the record count is reported in place of a byte size.
        return (long) data.size();
    }

    @Override
    public int ecode() // get the last error code
    {
        // Fixed code with no tie to any failure; callers that branch on ecode see the same value
        // every time.
        return 6;
    }

    @Override
    public String errmsg() // get the last error message
    {
        return "I am Local DB";
    }

    @Override
    public String errmsg(int ecode) // get the error message for an int-value error code
    {
        return "I am Local DB. ecode:" + ecode;
    }

    @Override
    public boolean sync() // synchronize updated contents with the file and the device
    {
        return true;
    }

    @Override
    public boolean close() // close the database
    {
        // Drops every record; the map stays usable, so a put after close still succeeds.
        data.clear();
        return true;
    }

    @Override
    public boolean iterinit() // iterator: iteration is not supported for the in-memory db
    {
        // Returning false makes WDBManager's iterator report a failure instead of calling
        // nextKeyString, which would throw.
        return false;
    }

    @Override
    public String nextKeyString() // iterator: get the next key string
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
