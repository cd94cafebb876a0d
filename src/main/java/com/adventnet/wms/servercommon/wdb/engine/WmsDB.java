/*
 * Keeps every record in memory in a map keyed by the key bytes read as a string. open loads the
 * whole map from the file with Java serialization. sync writes the map to a temporary file and
 * then moves it over the database file; close only syncs. Failures are recorded for ecode and
 * errmsg and reported as false, not thrown.
 */
package com.adventnet.wms.servercommon.wdb.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * File backed key-value database of the messaging server: records are held in memory and
 * written to the database file on sync and close, and read back on open.
 */
public class WmsDB extends AbstractDB
{
    private ConcurrentHashMap<String, byte[]> data = new ConcurrentHashMap<String, byte[]>();
    private File file;
    private Iterator<String> keys;
    private int ecode = 0;
    private String errmsg = "success";

    private boolean fail(Exception ex)
    {
        // Sets the code to 1 and returns false, so a caller can return this result directly.
        ecode = 1;
        errmsg = String.valueOf(ex.getMessage());
        return false;
    }

    @Override
    public boolean open(String path)
    {
        file = new File(path);
        if (!file.exists()) {
            // A missing file still sets the path, so the first sync creates the file.
            return true;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            data = (ConcurrentHashMap<String, byte[]>) in.readObject();
            return true;
        } catch (Exception ex) {
            return fail(ex);
        }
    }

    @Override
    public boolean put(byte[] key, byte[] value)
    {
        data.put(new String(key), value);
        return true;
    }

    @Override
    public byte[] get(byte[] key)
    {
        return data.get(new String(key));
    }

    @Override
    public boolean out(byte[] key)
    {
        return data.remove(new String(key)) != null;
    }

    @Override
    public long rnum()
    {
        return data.size();
    }

    @Override
    public long fsiz()
    {
        // Reports the size on disk, which only reflects records written by the last sync; it is 0
        // before open.
        return file == null ? 0 : file.length();
    }

    @Override
    public int ecode()
    {
        return ecode;
    }

    @Override
    public String errmsg()
    {
        return errmsg;
    }

    @Override
    public String errmsg(int ecode)
    {
        // Code 0 gives "success"; any other code gives the last recorded message.
        return ecode == 0 ? "success" : errmsg;
    }

    @Override
    public synchronized boolean sync()
    {
        if (file == null) {
            // Without an open path there is nowhere to write; no error is recorded.
            return false;
        }
        // The old file is replaced only after the full map has been written to the temporary file.
        File tmp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(data);
        } catch (Exception ex) {
            return fail(ex);
        }
        try {
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception ex) {
            return fail(ex);
        }
    }

    @Override
    public boolean close()
    {
        return sync();
    }

    @Override
    public boolean iterinit()
    {
        // The key-set iterator does not fail on concurrent changes; keys added during a walk may
        // or may not appear.
        keys = data.keySet().iterator();
        return true;
    }

    @Override
    public String nextKeyString()
    {
        // Returns null when the keys run out, or when iterinit was never called.
        return keys != null && keys.hasNext() ? keys.next() : null;
    }
}
