package com.adventnet.wms.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns the objects exchanged by the messaging servers (tables, events, strings) into text and
 * back: Java serialization in Base64.
 */
public class HttpDataWraper
{
    /** What the servers exchange: tables and events holding strings and numbers; any other class is refused. */
    private static final ObjectInputFilter READ_FILTER = ObjectInputFilter.Config.createFilter("java.lang.*;java.util.Hashtable;java.util.Map$Entry;com.adventnet.wms.common.WmsEvent;!*");

    public static String getString(Object value)
    {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(); ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
            out.flush();
            return java.util.Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (Exception ex) {
            throw new IllegalArgumentException("Cannot serialize " + value, ex);
        }
    }

    public static Object getObject(String value)
    {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(java.util.Base64.getDecoder().decode(value)))) {
            in.setObjectInputFilter(READ_FILTER);
            return in.readObject();
        } catch (Exception ex) {
            throw new IllegalArgumentException("Cannot read serialized data", ex);
        }
    }
}
