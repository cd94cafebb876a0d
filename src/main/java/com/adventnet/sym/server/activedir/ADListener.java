package com.adventnet.sym.server.activedir;

import com.adventnet.persistence.DataObject;

/**
 * Told of active directory objects added, modified or deleted in the server's copy of the
 * directory; the data object holds the object's Resource rows.
 */
public interface ADListener
{
    /**
     * Callbacks get data objects, not ids; read identifiers from their Resource rows.
     */
    void objectAdded(DataObject resourceDO);

    void objectModified(DataObject resourceDO);

    void objectDeleted(DataObject resourceDO);
}
