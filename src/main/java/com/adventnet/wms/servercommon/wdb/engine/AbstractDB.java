package com.adventnet.wms.servercommon.wdb.engine;

/**
 * Key-value store contract; boolean results report success, and on false the failure can be read
 * back through ecode and errmsg.
 */
public abstract class AbstractDB {
    public abstract boolean open(String path); // open database with path
    public abstract boolean put(byte[] key, byte[] value); // insert a record with string key
    public abstract byte[] get(byte[] key); // retrieve string data of a record
    public abstract boolean out(byte[] key); // remove a record with string key
    public abstract long rnum(); // get the number of records
    public abstract long fsiz(); // get the size of the database file
    public abstract int ecode(); // get the last error code
    public abstract String errmsg(); // get the last error message
    public abstract String errmsg(int ecode); // get the error message for an int-value error code
    public abstract boolean sync(); // synchronize updated contents with the file and the device
    public abstract boolean close(); // close the database
    public abstract boolean iterinit(); // iterator: initialize the iterator
    /**
     * Returns null once the keys are used up; callers must call iterinit first and stop on null.
     */
    public abstract String nextKeyString(); // iterator: get the next key string
}
