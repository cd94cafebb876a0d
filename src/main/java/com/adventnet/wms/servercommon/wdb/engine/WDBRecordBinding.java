package com.adventnet.wms.servercommon.wdb.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * How the records of a WDB database are stored: keys as UTF-8 bytes and values as serialized
 * Java objects. A database names its binding class in the configuration; subclasses may store
 * their values otherwise.
 */
public class WDBRecordBinding
{
    public byte[] getKey(String key)
    {
        // The key must not be null. Equal strings always give equal bytes.
        return key.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The value must be Serializable, or writeObject throws and the caller's write fails.
     */
    public byte[] serialize(Object value) throws Exception
    {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(); ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
            out.flush();
            return bytes.toByteArray();
        }
    }

    public Object deserialize(byte[] data) throws Exception
    {
        // A missing record (null bytes) reads back as null and does not fail.
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        }
    }
}
