// Stand-in for the platform's persistence layer (com.adventnet.persistence): schema look-ups.
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

/** Table definitions as the database describes them. */
public class SchemaBrowserUtil {
    public static TableDefinition getTableDefinition(String tableName) throws MetaDataException {
        TableDefinition td = MetaDataUtil.getTableDefinitionByName(tableName);
        if (td == null) {
            throw new MetaDataException("No table " + tableName + " in the database");
        }
        return td;
    }
}
